package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

import android.content.Context;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.lean_client.Interface.ExecutableWithContext;
import com.bradabex.viggoandroidtvlauncher.legacy.IO;
import com.bradabex.viggoandroidtvlauncher.legacy.MD5Checksum;
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities;
import com.bradabex.viggoandroidtvlauncher.network.WebClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class DownloadCommand
        extends Command
        implements ExecutableWithContext
{
    private static String TAG = DownloadCommand.class.getSimpleName();


    private boolean processHttpRequestBytes(Context context, String urlStr, String saveTo, StringBuffer SbResponse) throws IOException
    {
        BasicHttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        int timeoutConnection = 15000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpClient client = new DefaultHttpClient(httpParameters);

        if (createMissingFolders(saveTo))
        {
            Log.i(TAG, "Successfully created destination folder/folders.");
        }
        else
        {
            throw new IOException("Can't create destination folder/folders." + saveTo);
        }

        //replace space with %20
        if(urlStr.contains(" "))
        {
            urlStr = urlStr.replace(" ", "%20");
        }

        try
        {
            if (IO.isFileExists(saveTo))
            {
                Log.d(TAG, saveTo + " exists.");
                String urlETagStr = WebClient.getHeaderFromUrl(context, urlStr, "ETag");
                if (!StringUtilities.isNullOrEmpty(urlETagStr))
                {
                    Log.d(TAG, "'ETag' is: " +urlETagStr);
                    if (MD5Checksum.validateMD5(urlETagStr, saveTo))
                    {
                        Log.d(TAG, "'ETag' equals calculated md5 checksum, there is no need to re-download");
                        return true;
                    }
                    else
                        Log.d(TAG, "MD5 is different. Downloading.");
                }
                else
                    Log.d(TAG, "'ETag' is null or empty. Downloading.");
            }
            else
                Log.d(TAG, saveTo + " does not exists on the local drive. Downloading.");
        }
        catch (Exception e)
        {
            handleException(SbResponse, e);
            e.printStackTrace();
        }

        HttpGet get = new HttpGet(urlStr);
        HttpResponse response = client.execute(get);
        int reponseCode = response.getStatusLine().getStatusCode();

        if(reponseCode == 200)
        {
            OutputStream output = new BufferedOutputStream(new FileOutputStream(saveTo));
            InputStream input = new BufferedInputStream(response.getEntity().getContent(), 1028);
            byte data[] = new byte[1028];
            int count = 0;
            long total = 0;

            while ((count = input.read(data)) > -1)
            {
                total += count;
                output.write(data,0, count);
            }

            Log.v(TAG, "Download URL: " + urlStr);
            Log.v(TAG, "Response Code: " + response.getStatusLine().toString());
            Log.v(TAG, "Bytes download: " + total);

            output.flush();
            // Closing streams
            output.close();
            input.close();
        }
        else
        {
            throw new IOException("Server reponse is : " + reponseCode);
        }
        return true;
    }

    private boolean createMissingFolders(String filePath)
    {
        int lastSeparatorIndex = filePath.lastIndexOf(File.separator);
        String fileDirectoryPath = filePath.substring(0, lastSeparatorIndex);
        File fileDirectory = new File(fileDirectoryPath);
        if (fileDirectory.exists() && fileDirectory.isDirectory())
            return true;
        else
            return new File(fileDirectoryPath).mkdirs();
    }

    @Override
    public boolean execute(Context context, StringBuffer sbErrCode)
    {
        try
        {
            String srcUri = getCommandParam(CommandParam.SRC_URI);
            String dstFilename = getCommandParam(CommandParam.DST_FILENAME);
            if(!srcUri.contains("apk"))
            {
                processHttpRequestBytes(context, srcUri, dstFilename, sbErrCode);
            }
        }
        catch (Exception e)
        {
            handleException(sbErrCode, e);
            return false;
        }

        return true;
    }
}
