/*
 * Fetches the AES key for an encrypted movie from a key server, then either decrypts the file to
 * disk or starts playback with the key. onPreExecute makes a fresh RSA-2048 key pair and reads a
 * 4-byte key id from the movie file. It MD5-signs the key id, salt, public key and box id, and
 * builds the GET request. doInBackground sends that request and takes the RSA-encrypted key from
 * the XML reply. In decrypt mode it decrypts the key and the file there; otherwise onPostExecute
 * decrypts the key and hands it to the player. The private key exists only in this instance, so
 * the reply can only be read by the same resolver that sent the request.
 */
package com.bradabex.viggoandroidtvlauncher.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.object.Movie;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.utilities.MovieUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The String result is the key as hex. It is still RSA-encrypted when shouldDecrypt is false, is
 * the 32-character decrypted key when it is true, and is empty on any failure.
 */
public class MovieEncryptionKeyResolver extends AsyncTask<String, Integer, String> {

	private static final String TAG = MovieEncryptionKeyResolver.class.getSimpleName();
	
	private Movie movie;
	private Context context;
	/**
	 * True means decrypt a copy of the file in the background with no dialogs and do nothing
	 * afterwards; false means play the file and report problems through showDialog.
	 */
	private boolean shouldDecrypt;
	/**
	 * Only decides whether showDialog broadcasts anything; it does not affect key retrieval.
	 */
	private boolean isUI;
	/**
	 * Set once per run in onPreExecute and sent twice: inside the signed string and as the SALT
	 * parameter.
	 */
	private String salt;
	private HttpClient httpClient;
	private HttpParams httpParams;
	/**
	 * Stays null when the movie file cannot be opened or read, and doInBackground treats that as
	 * "no key".
	 */
	private HttpGet httpGet;
	
    private PublicKey publicKey;
    
    /**
     * Lowercase hex of the encoded public key, two characters per byte, sent as the PUB parameter
     * and included in the signature.
     */
    private String publicKeyStr;
    /**
     * Private Key.
     */
    private PrivateKey privateKey;
	
	public MovieEncryptionKeyResolver(Context context,Movie movie, boolean shouldDecrypt, boolean isUI)
	{
		this.context=context;
		this.movie = movie;
		this.shouldDecrypt = shouldDecrypt;
		this.isUI=isUI;
	}
	 /**
	  * Decimal form of the 4-byte key id from the file; empty until onPreExecute reads it.
	  */
	 private String KI="";
	
	 protected void onPreExecute()
    {
		super.onPreExecute();
		Log.d(TAG, "MovieEncryptionKeyResolver onPreExecute()");

        salt = String.valueOf(Math.abs(new Random().nextInt()));
     
        /**
         * Generate Public Key.
         */
        try 
        {
        	
            KeyPairGenerator keygen = KeyPairGenerator.getInstance("RSA");	//RSA
      
            // With 2048-bit keys, the key the server returns must be one 256-byte RSA block, which
            // is 512 hex characters, for rsaDecrypt to accept it.
            keygen.initialize(2048);
            KeyPair keypair = keygen.generateKeyPair();
            publicKey = (PublicKey)keypair.getPublic();

            // Get the public key in the raw form as a hex string
            byte[] pub= publicKey.getEncoded();
            StringBuffer strbuff1 = new StringBuffer();
            for (int j = 0; j < pub.length; j++) 
            {
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so
                // every byte gives exactly two characters; for example 0x0A becomes "10a" and then
                // "0a".
                strbuff1.append(Integer.toHexString(0x0100 + (pub[j] & 0x00FF)).substring(1));
            }
            publicKeyStr = strbuff1.toString();
            // The private key will be used to decrypt the message,
            // and it must never be released.
            privateKey=(PrivateKey) keypair.getPrivate();

            //Now get the private key in raw form
    		byte[] priv= (byte[]) privateKey.getEncoded();
            for (int j = 0; j < priv.length; j++)
            {
                strbuff1.append(Integer.toHexString(0x0100 + (priv[j] & 0x00FF)).substring(1));
            }
        
      
        } 
        catch (java.security.NoSuchAlgorithmException e)
        {
			e.printStackTrace();
			Log.e(TAG, "Exception:", e);
		}

        httpParams = new BasicHttpParams();
        
        // read the key id from the movie file
		FileInputStream fin = null;
	    try	{
	    	// Both failure paths below return before httpGet is created, so doInBackground returns
	    	// an empty key.
	    	fin = new FileInputStream(new File(movie.getFilePath()));
	    	
	    } catch (FileNotFoundException ex) {
	    	ex.printStackTrace();
	    	if (!shouldDecrypt)
	    	{
	    		showDialog(context.getString(R.string.movie_cant_play));
	    	}
	    	
			return;
	    }
	    
	    byte buff[] = new byte[4];
	    try	{
	    	//read key id from file: 4 bytes at offset 36
	    	fin.skip(36);
	    	fin.read(buff, 0, 4);
	    	fin.close();
	    }
	    catch (IOException ex)
	    {
	    	Log.e(TAG, "Exception:", ex);
	    	if (!shouldDecrypt)
	    	{
	    		showDialog(context.getString(R.string.movie_cant_play));
	    	}
	    	
			return;
	    }
	    Log.d(TAG, "buff="+ StringUtilities.byteArrayToHexString(buff));
	    // The bytes are read little-endian, so the bytes 10 27 00 00 give 0x2710 and KI becomes
	    // "10000".
	    KI = String.valueOf(MovieEncryptionKeyResolver.byteArrayToLong(buff));
	    Log.d(TAG, "KI="+KI);
        	
        String keyBid = Preferences.INSTANCE.getKeyBid(context);
        Log.d(TAG, "BU="+keyBid);
        // The digest covers these six parts in exactly this order, with no separators between
        // them.
        String tempsign = KI+"SIGN_SECRET_1"+salt+publicKeyStr+"SIGN_SECRET_2"+keyBid;
        //MD5 signature over key id, salt, public key and box id
        String sign = StringUtilities.md5(tempsign);
		
		httpClient = new DefaultHttpClient(httpParams);
	
        //The movie's FileKey holds the key resolver URL
        String get = movie.getFileKey() 
        		   + "?KI="  + KI
        		   + "&SALT=" + salt
        		   + "&PUB="  + publicKeyStr
        		   + "&SIGN=" + sign;
        
        Log.d(TAG, "get="+get);
        // Prepare a request object
        httpGet = new HttpGet(get); 
	}
	

	protected String doInBackground(String... params) 
	{	
		Log.d(TAG, "MovieEncryptionKeyResolver doInBackground()");
		
		String response = "";
		String temp=""; 
		String keyValue="";
		
		if (httpGet == null)
		{
			return keyValue;
		}
		
		
		try
		{
            // Execute the request			
            HttpResponse httpresponse = httpClient.execute(httpGet);
            BufferedReader r = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent()));
            
            while ((temp = r.readLine()) != null) 
            {
            	// Lines are joined without newlines, which the XML parser tolerates.
            	response += temp;
            }
            r.close();
			
            //Extract the encrypted key from the <ENC_AES> element of the XML response
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    		DocumentBuilder db = dbf.newDocumentBuilder();
    		InputSource is = new InputSource();
    		is.setCharacterStream(new StringReader(response));
    		Document doc = db.parse(is); 
    		NodeList nodes = doc.getElementsByTagName("ENC_AES");
    		// If the reply has several ENC_AES elements, the last one wins; its first child's
    		// text, trimmed, is the hex ciphertext.
    		for (int i = 0; i < nodes.getLength(); i++) {
    			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
	    			Element element = (Element) nodes.item(i);
	    			keyValue = element.getFirstChild().getNodeValue().trim();

    			}
    			
    		}
		}
        catch(Exception e)
        {
        	Log.e(TAG, "ERROR In MovieEncryptionKeyResolver  = > : "+e.toString());
        	Log.e(TAG, "Failed to get key to play encrypted movie");
        	Log.e(TAG, "Please contact AAS provider");
        }
        finally
        {
        	// Runs on success and on failure, so this client cannot be reused after the request.
        	httpClient.getConnectionManager().shutdown();
        }
		
		if (shouldDecrypt)
		{
			if (StringUtilities.isNullOrEmpty(keyValue))
			{
				return "";
			}
        	try
			{
				// rsaDecrypt returns only 32 hex characters, meaning 16 bytes, and that is the key
				// handed to the file decryptor.
				keyValue = rsaDecrypt(keyValue, privateKey);
			}
			catch (Exception ex)
			{
				Log.e(TAG, "Exception:", ex);
				return "";
			}
			
			String decryptedFilePath = movie.getFilePath();
			int posLastSlash = decryptedFilePath.lastIndexOf("/");
			// For example, "/movies/a.mp4" becomes "/movies/decrypteda.mp4": the output goes into
			// the same directory with "decrypted" prefixed to the file name.
			decryptedFilePath = decryptedFilePath.substring(0, posLastSlash) + "/decrypted" + decryptedFilePath.substring(posLastSlash + 1);
			FileSystem.decryptMovies(movie.getFilePath(), decryptedFilePath, "AES/CBC/NoPadding", keyValue);
		}		
		
		return keyValue;
	}
	
	protected void onPostExecute(String result)
	{
		Log.d(TAG, "MovieEncryptionKeyResolver onPostExecute()");
		// In decrypt mode the work is already done in doInBackground and the result is ignored
		// here.
		if (!shouldDecrypt)
		{
			if(!StringUtilities.isNullOrEmpty(result))
			{
		        /**
		         * Decrypted text with private key.
		         */
				String key;
				try
				{
					// Here the result is still the RSA ciphertext hex, because doInBackground only
					// decrypts when shouldDecrypt is true.
					key = rsaDecrypt(result.toString(), privateKey);
					
				}
				catch (Exception ex)
				{
					Log.e(TAG, "rsaDecrypt NO KEY Exception:",ex);
					key = "";
				}
		        
		        if (StringUtilities.isNullOrEmpty(key))
				{
					showDialog(context.getString(R.string.decryption_key_missing));
				}
				else
				{
					// The player receives the original encrypted file path, the cipher
					// transformation and the 32-character key.
					MovieUtilities.playVideo(context, movie.getFilePath(), "AES/CBC/NoPadding", key);
				}		
			}
			else
			{
				// Also reached after onPreExecute returned early, so the user can see a "can't
				// play" dialog followed by this one.
				showDialog(context.getString(R.string.decryption_key_missing));
			}
		}
	}
	
	private void showDialog(String message)
	{
		if (isUI)
		{
			Intent intent=new Intent(Settings.INSTANCE.getINTENT_SHOW_DIALOG());
			
			intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_TITLE(), context.getString(R.string.title_wipe_user_data_configrmation_box));
			intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_CONTENT(), message);
			// Both button titles are set to the same OK string.
			intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_IS_ONLY_NEGATIVE_BUTTONS_NEEDED(), true);
			
			intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_POSITIVE_BTN_TITLE(), context.getString(R.string.ok));
			intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_ALERT_NEGATIVE_BTN_TITLE(), context.getString(R.string.ok));
			
			// Every message is sent with the NO_INTERNET_ACCESS scenario id.
			intent.putExtra(BradabexDialog.Companion.getINTENT_EXTRA_KEY_SCENARIO_ID(), BradabexDialog.SCENARIO.NO_INTERNET_ACCESS);
			
			context.sendBroadcast(intent);
		}
		else
		{
			Log.d(TAG, "showDialog isUI=false so no dialog");
		}
	}

	 /**
     * Converts little-endian bytes to a long.
     */
    private static long byteArrayToLong(byte bytes[]) 
    {
        long l = 0;
        for (int i = 0; i <bytes.length; i++) 
        {
            // The 0xff mask stops sign extension, so four bytes always give a value from 0 to
            // 4294967295.
            l += ((long) bytes[i] & 0xffL) << (8 * i);          
        }
        return l;   
    }
	


	/**
	 * Decrypts a hex encoded text with the RSA private key.
	 *
	 * @param text Hex encoded cipher text.
	 * @param key Key to be used to create the Cipher.
	 * @return the first 32 hex characters of the decrypted bytes.
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 */
	private String rsaDecrypt(final String text, final PrivateKey key) throws NoSuchAlgorithmException,
	    NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException
		{
		// A transformation of just "RSA" leaves the mode and padding to the provider's default.
		final Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.DECRYPT_MODE, key);
		String hexString ="";
		final byte[] decryptedBytes;
		
		try	{
			// A failure here is only logged and leaves hexString empty; the substring below then
			// throws, and both callers catch that as Exception.
			decryptedBytes = cipher.doFinal(StringUtilities.hexStringToByteArray(text));
			hexString = StringUtilities.byteArrayToHexString(decryptedBytes);
		}
		catch (Exception e)
		{
			Log.e(TAG, "RSADecrypt exception:",e);
		}
			
		// Keeps only the leading 16 bytes of the decrypted block.
		return hexString.substring(0,32);
		}


}
