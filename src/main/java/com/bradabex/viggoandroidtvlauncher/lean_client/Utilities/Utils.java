/*
 * Network and request helpers. Two variants download a URL body as a string with a 15 s connect
 * timeout and a 30 s read timeout, and one of them also wakes a network watchdog by broadcast when
 * the host can't be resolved. Other methods assemble REST URLs for fetching and reporting commands
 * through SystemSettings and URL-encode free-text query values. All methods are static and
 * stateless.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Utilities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.legacy.SystemSettings;
import com.bradabex.viggoandroidtvlauncher.network.HttpMethod;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Returns the body read in 128-char chunks with line breaks kept. Null means the URL was
     * malformed or connecting failed, while a failure during reading is only printed and returns
     * whatever was read so far, possibly an empty string.
     */
    public static String fetchRemoteXml(String urlStr) {

        StringBuilder lStringBuilder = new StringBuilder();

        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);

        try {

            URL url = new URL(urlStr);

            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);

            connection.connect();

            BufferedReader bufferReader = null;

            try {
                InputStream in = connection.getInputStream();

                if (in != null) {

                    bufferReader = new BufferedReader(new InputStreamReader(in));
                    char[] buffer = new char[128];
                    int length = -1;
                    while ((length = bufferReader.read(buffer)) > 0) {
                        lStringBuilder.append(buffer, 0, length);
                    }

                } else {
                    lStringBuilder.append("");
                }

            } catch (IOException e) {

                e.printStackTrace();

            } finally {

                if (bufferReader != null) {
                    try {
                        bufferReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return lStringBuilder.toString();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same fetch, but the body is read line by line and joined without separators, so line breaks
     * are dropped: 'a\nb' comes back as 'ab'.
     */
    public static String fetchRemoteXml(String urlStr, Context context) {

        StringBuilder lStringBuilder = new StringBuilder();

        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);

        try {

            URL url = new URL(urlStr);

            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);

            // connect() sits outside the inner try, so a host that can't be resolved escapes to
            // the UnknownHostException handler below rather than to the read handler.
            connection.connect();

            BufferedReader bufferReader = null;

            try {
                InputStream in = connection.getInputStream();

                if (in != null) {

                    bufferReader = new BufferedReader(new InputStreamReader(in));
                    // Read response lines until the end
                    String readLine = bufferReader.readLine();
                    while (readLine != null) {
                        lStringBuilder.append(readLine);
                        readLine = bufferReader.readLine();
                    }
                } else {
                    lStringBuilder.append("");
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferReader != null) {
                    try {
                        bufferReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return lStringBuilder.toString();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            // Likely the network had gone down.. Fire up watchdog right now!!!
            Intent intent = new Intent("app.network_watchdog.tviiii.WATCHDOG_WAKE_UP");
            // The flag lets packages in the stopped state receive the broadcast, and
            // SHOULD_RUN_NOW asks the watchdog to run at once. This handler must precede the
            // IOException catch because UnknownHostException is a subclass of it.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("SHOULD_RUN_NOW", true);
            context.sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String buildRequestCMDString(Context context) {
        // The command-fetch URL uses GET, with the action name taken from Settings.
        String request = SystemSettings.buildRestApiUrl(context, HttpMethod.GET, Settings.INSTANCE.getLCGET());

        return request;
    }

    public static String generateAnswer(Context context, String pLogId, boolean pIsCompleted, String pResultMsg) {

        String lBaseRequest = SystemSettings.buildRestApiUrl(context, HttpMethod.GET, "lcset");
        // Values are appended unencoded and the boolean prints as true or false. For example,
        // LogId 7, completed, Info ok gives '...&LogId=7&IsCompleted=true&Info=ok'.
        String request = lBaseRequest + "&LogId=" + pLogId + "&IsCompleted=" + pIsCompleted + "&Info=" + pResultMsg;

        Log.e(TAG, "baseUrl=  " + request);

        return request;
    }

    /**
     *
     * Small helper method for encoding source parameters.
     *
     * @param source
     * @return encoded source or source untouched.
     */
    public static String checkRawStringHTML(String source) {
        try {
            // The source is trimmed before UTF-8 form encoding, so ' a b&c ' becomes 'a+b%26c'. A
            // null source throws NullPointerException from trim, which this catch does not handle.
            // If UTF-8 were unsupported, the untrimmed original would be returned.
            source = URLEncoder.encode(source.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "CheckRawStringHTML() > Can't encode source: " + source, e);
        }

        return source;
    }

}
