/*
 * Does HTTP GET, HEAD and form POST, and FTP downloads, through URLConnection. openConnection
 * applies the backend redirect, the timeouts and the box header to each HTTP request. openStream
 * sorts failures: no network or an IOException becomes TempException, and any status other than OK
 * becomes PerpetualException. openWithRetries repeats only temporary failures, sleeping between
 * tries and logging each one into a Downloadable. The Downloadable methods report failure through
 * that history instead of throwing.
 */
package com.bradabex.viggoandroidtvlauncher.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.legacy.IO;
import com.bradabex.viggoandroidtvlauncher.legacy.exception.PerpetualException;
import com.bradabex.viggoandroidtvlauncher.legacy.exception.TempException;
import com.bradabex.viggoandroidtvlauncher.utilities.Constants;
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.SystemSettings;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * Plain HTTP (and FTP) requests to the cloud and to content hosts. Every http(s) URL passes
 * NetUtils.backendUrl first, so the bradabex.backend property redirects the own hosts.
 */
public class WebClient {

    private static final String TAG = WebClient.class.getSimpleName();

    /**
     * Source name put into the PerpetualException messages.
     */
    private static final String CLOUD = "Cloud";

    /**
     * Six positional slots. The reporter number is inserted as a plain decimal; the other values
     * arrive already URL-encoded.
     */
    private static final String REPORT_URL_QUERY_FORMAT =
            "?mac=%1$s&requestId=%2$s&reporter=%3$s&ReporterVersion=%4$s&ReportStatus=%5$s&ReportRawData=%6$s";

    public static boolean isNetworkConnectionAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Only the active network is considered; having no active network gives false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the cloud server accepts a connection within the connection timeout. The probe
     * runs on its own thread, so this may be called from the main thread.
     */
    public static boolean isInternetActive() {
        // A plain TCP connect to the server's host and port after the redirect; no HTTP request is
        // sent.
        FutureTask<Boolean> probe = new FutureTask<>(() -> {
            URL url = new URL(NetUtils.backendUrl(SystemSettings.getRemoteServerUrl(null)));
            // A URL without an explicit port reports -1, so the scheme's default is used: 443 for
            // https, 80 for http.
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(url.getHost(), port), WebSettings.TIME_OUT_CONNECTION);
                return true;
            }
        });
        new Thread(probe, "InternetProbe").start();
        try {
            // Waits for the probe. Any failure inside the task, such as a bad URL, a refused
            // connection or a timeout, arrives wrapped in an exception here and becomes false.
            return probe.get();
        } catch (Exception e) {
            Log.d(TAG, "isInternetActive : " + e);
            return false;
        }
    }

    /**
     * GET; the stream of a 200 answer, which the caller closes. isPersistable tries up to
     * WebSettings.MAX_ATTEMPTS times while the failure is temporary.
     *
     * @throws TempException no network, no connection, or a timeout
     * @throws PerpetualException the server answered with another status
     */
    public static InputStream getInpustStreamFromURL(Context context, String url, boolean isPersistable)
            throws TempException, PerpetualException {
        // Without isPersistable, one attempt is made and no history is kept.
        return openWithRetries(context, url, isPersistable ? WebSettings.MAX_ATTEMPTS : 1, null);
    }

    /**
     * GET with retries; on success the Downloadable holds the stream and is completed, otherwise
     * its history tells why.
     */
    public static Downloadable getDownloadableFromUrlPersistable(Context context, String url) {
        Downloadable downloadable = new Downloadable();
        try {
            // Completed only once a stream is open. With three attempts that all time out, the
            // history reads "Attempt 1: ..", "Attempt 2: ..", "Attempt 3: .." and then the last
            // message again from the catch below.
            downloadable.setDataStream(openWithRetries(context, url, WebSettings.MAX_ATTEMPTS, downloadable));
            downloadable.setCompleted(true);
        } catch (TempException | PerpetualException e) {
            downloadable.addDownloadHistory(e.getMessage());
        }
        return downloadable;
    }

    /**
     * As getDownloadableFromUrlPersistable, but the data goes to localFilePath; completed only
     * when the whole file was written.
     */
    public static Downloadable downloadDataFromUrlPersistable(Context context, String url, String localFilePath) {
        Downloadable downloadable = new Downloadable();
        InputStream in;
        try {
            in = openWithRetries(context, url, WebSettings.MAX_ATTEMPTS, downloadable);
        } catch (TempException | PerpetualException e) {
            downloadable.addDownloadHistory(e.getMessage());
            return downloadable;
        }
        try {
            // saveStream closes the stream. A write failure leaves completed false and records the
            // IOException in the history.
            saveStream(in, localFilePath);
            downloadable.setCompleted(true);
        } catch (IOException e) {
            downloadable.addDownloadHistory(String.format(WebSettings.EXCEPTION_DESCRIPTION_IO_CANT_WRITE, e));
        }
        return downloadable;
    }

    /**
     * ftp:// download to localFilePath, in one attempt.
     */
    public static Downloadable downloadDataFromFtp(Context context, String url, String localFilePath) {
        Downloadable downloadable = new Downloadable();
        try {
            // The ftp URL skips openConnection, so no redirect and no box header apply; only the
            // timeouts are set here.
            URLConnection connection = new URL(url).openConnection();
            connection.setConnectTimeout(WebSettings.TIME_OUT_CONNECTION);
            connection.setReadTimeout(WebSettings.TIME_OUT_SOCKET);
            saveStream(connection.getInputStream(), localFilePath);
            downloadable.setCompleted(true);
        } catch (IOException e) {
            downloadable.addDownloadHistory(e.toString());
        }
        return downloadable;
    }

    /**
     * The header of a HEAD request, e.g. "ETag"; null when absent or on any failure.
     */
    public static String getHeaderFromUrl(Context context, String url, String headerName) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url);
            connection.setRequestMethod("HEAD");
            // Sends the HEAD request. An error status still returns its headers, and
            // getHeaderField gives null for an absent header.
            connection.getResponseCode();
            return connection.getHeaderField(headerName);
        } catch (IOException e) {
            Log.e(TAG, "getHeaderFromUrl : " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * GET; the HTTP status.
     */
    public static int getResponseCodeFromURL(Context context, String url) throws IOException {
        HttpURLConnection connection = openConnection(url);
        try {
            // Only the status is read; the body is left unread before disconnecting.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * POST of the parameters as a form; the HTTP status.
     */
    public static int postWithBody(Context context, String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        // Fields follow the map's iteration order.
        for (Map.Entry<String, String> param : params.entrySet()) {
            appendFormField(form, param.getKey(), param.getValue());
        }
        HttpURLConnection connection = openConnection(url);
        try {
            return send(connection, form.toString());
        } finally {
            connection.disconnect();
        }
    }

    /**
     * POST of the pairs as a form; {status, body}, or {"-1", error} when no answer came.
     */
    public static String[] postForResult(Context context, String url, List<NameValuePair> nameValuePairs) {
        try {
            StringBuilder form = new StringBuilder();
            for (NameValuePair pair : nameValuePairs) {
                if (pair != null) {
                    appendFormField(form, pair.getName(), pair.getValue());
                }
            }
            HttpURLConnection connection = openConnection(url);
            try {
                int code = send(connection, form.toString());
                // getInputStream throws for 400 and above, so those bodies come from the error
                // stream, which may be null and then gives "".
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                return new String[]{String.valueOf(code), in == null ? "" : IO.convertStreamToString(in)};
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e(TAG, "postForResult : " + e);
            return new String[]{"-1", e.toString()};
        }
    }

    /**
     * The module-report URL of the cloud, e.g. ".../api/2.0/stb/module-report/?mac=..&requestId=..
     * &reporter=12&ReporterVersion=1&ReportStatus=COMPLETED&ReportRawData=..", values URL-encoded.
     */
    public static String getReportURL(Context context, String mac, String requestId, int reporter,
                                      String reporterVersion, String status, CharSequence rawData) {
        String root = SystemSettings.getRemoteServerUrl(context);
        if (!root.endsWith("/")) {
            root += "/";
        }
        // encode turns null into "", so a null rawData gives an empty ReportRawData value.
        return root + Constants.URL_MODULE_REPORTS_HANDLER + String.format(REPORT_URL_QUERY_FORMAT,
                encode(mac), encode(requestId), reporter, encode(reporterVersion), encode(status),
                encode(rawData == null ? null : rawData.toString()));
    }

    /**
     * Sends the report GET on its own thread and only logs the outcome.
     */
    public static void reportToCloud(Context context, String url) {
        // Fire and forget: the caller gets no result, and the response body is never read.
        new Thread(() -> {
            try {
                int code = getResponseCodeFromURL(context, url);
                Log.d(TAG, String.format(WebSettings.EXCEPTION_DESCRIPTION_STATUS_CODE, code));
            } catch (IOException e) {
                Log.e(TAG, "reportToCloud : " + e);
            }
        }, "ReportToCloud").start();
    }

    /**
     * Only TempException is retried; a PerpetualException passes straight out on the first try.
     * attempts must be at least 1: with 0 the loop never runs, and throwing the null lastFailure
     * raises NullPointerException.
     */
    private static InputStream openWithRetries(Context context, String url, int attempts, Downloadable history)
            throws TempException, PerpetualException {
        TempException lastFailure = null;
        for (int attempt = 1; attempt <= attempts; attempt++) {
            try {
                return openStream(context, url);
            } catch (TempException e) {
                lastFailure = e;
                if (history != null) {
                    history.addDownloadHistory("Attempt " + attempt + ": " + e.getMessage());
                }
                // The pause comes only between attempts, never after the last one.
                if (attempt < attempts) {
                    try {
                        Thread.sleep(WebSettings.TIME_OUT_TEMP_ERROR_SOCKET);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag and stops retrying; the last temporary
                        // failure is then thrown.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        throw lastFailure;
    }

    private static InputStream openStream(Context context, String url) throws TempException, PerpetualException {
        // A null context skips the connectivity check and goes straight to the request.
        if (context != null && !isNetworkConnectionAvailable(context)) {
            throw new TempException(WebSettings.EXCEPTION_DESCRIPTION_NO_INTERNET_CONNECTION);
        }
        HttpURLConnection connection;
        int code;
        try {
            connection = openConnection(url);
            code = connection.getResponseCode();
            // Only exactly the OK status counts as success. The connection stays open because the
            // caller reads from the stream.
            if (code == WebSettings.STATUS_CODE_OK) {
                return connection.getInputStream();
            }
        } catch (IOException e) {
            // Connect failures, unknown hosts and timeouts all land here as temporary failures,
            // with the exception's class name and message.
            throw new TempException(String.format(WebSettings.EXCEPTION_DESCRIPTION_SIMPLE_FORMAT,
                    e.getClass().getSimpleName(), e.getMessage()), e);
        }
        // The body of an error answer is not needed, so the connection is released before
        // throwing.
        connection.disconnect();
        // The disabled-handler status gets its own message; every other status gets the generic
        // error with the code.
        if (code == WebSettings.STATUS_CODE_CLOUD_HANDLER_DISABLED) {
            throw new PerpetualException(String.format(
                    WebSettings.EXCEPTION_DESCRIPTION_STATUS_CODE_CLOUD_HANDLER_IS_DISABLED, CLOUD));
        }
        throw new PerpetualException(String.format(WebSettings.EXCEPTION_DESCRIPTION_STATUS_CODE_ERROR, CLOUD, code));
    }

    private static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(NetUtils.backendUrl(url)).openConnection();
        connection.setConnectTimeout(WebSettings.TIME_OUT_CONNECTION);
        connection.setReadTimeout(WebSettings.TIME_OUT_SOCKET);
        // Every HTTP request carries the box header.
        connection.setRequestProperty(WebSettings.BRADABEX_STB_HEADER_KEY, WebSettings.BRADABEX_STB_HEADER_VALUE);
        return connection;
    }

    /**
     * POST and output must be set before getOutputStream.
     */
    private static int send(HttpURLConnection connection, String form) throws IOException {
        byte[] body = form.getBytes(StandardCharsets.UTF_8);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The length is in UTF-8 bytes, not characters, so "é" counts 2; fixed-length mode sends
        // Content-Length without buffering the body.
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        return connection.getResponseCode();
    }

    /**
     * {"a": "1", "b": "x y"} gives "a=1&b=x+y", since URLEncoder writes a space as "+".
     */
    private static void appendFormField(StringBuilder form, String name, String value) {
        if (form.length() > 0) {
            form.append('&');
        }
        form.append(encode(name)).append('=').append(encode(value));
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void saveStream(InputStream inputStream, String localFilePath) throws IOException {
        File file = new File(localFilePath);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; a missing directory surfaces as a
        // FileNotFoundException when the FileOutputStream opens.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Closes the caller's stream as well as the file. An existing file is overwritten from the
        // start.
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
