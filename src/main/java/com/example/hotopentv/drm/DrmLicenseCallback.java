/*
 * Supplies ExoPlayer's DRM session with provisioning and license responses. Key requests are
 * always posted to one fixed license URL as JSON carrying the Base64 challenge and an
 * application-data header. The license is pulled out of the JSON reply and Base64-decoded.
 * Provisioning requests instead go through the injected HttpDataSource.Factory, with the signed
 * request appended to the default provisioning URL.
 */
package com.example.hotopentv.drm;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallbackException;
import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;

public class DrmLicenseCallback implements MediaDrmCallback {
    private HttpDataSource.Factory dataSourceFactory;
    /**
     * Sent verbatim as the nv-application-data header on every license request.
     */
    private String applicationData;
    /**
     * Set true in the constructor and not changed here, so the URL carried by a key request is
     * never used.
     */
    private boolean useDefaultUrl;

    public DrmLicenseCallback(HttpDataSource.Factory dataSourceFactory, String applicationData) {
        this.dataSourceFactory = dataSourceFactory;
        this.useDefaultUrl = true;
        this.applicationData = applicationData;
    }

    // Retries the request after an invalid response code as long as a URL is set
    private static byte[] readResponse(HttpDataSource.Factory dataSourceFactory, String url, byte[] params) throws IOException {
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        // Each pass opens a fresh stream over the same data source. After an invalid response code
        // the loop starts again with the same URL and body, and only a null URL rethrows; other
        // IOExceptions propagate to the caller.
        while (true) {
            DataSpec dataSpec = new DataSpec(Uri.parse(url), params, 0L, 0L, -1L, null, 1);
            DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, dataSpec);
            try {
                byte[] byteArray = Util.toByteArray(inputStream);
                return byteArray;
            } catch (HttpDataSource.InvalidResponseCodeException e) {
                if (url == null) {
                    throw e;
                }
            } finally {
                // Closed whether the read succeeded or failed, before any retry.
                Util.closeQuietly(inputStream);
            }
        }
    }

    @Override // com.google.android.exoplayer2.drm.MediaDrmCallback
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) {
        String url = request.getLicenseServerUrl();
        if (this.useDefaultUrl || TextUtils.isEmpty(url)) {
            url = "https://wvlic.hot.net.il/GOC7PL6Y/wvls/contentlicenseservice/v1/licenses";
        }
        return postLicenseChallenge(url, request.getData());
    }

    @Override // com.google.android.exoplayer2.drm.MediaDrmCallback
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        // The request data is read as UTF-8 text and added as a parameter starting with an
        // ampersand, joining a query that the default URL already carries.
        String url = request.getDefaultUrl() + "&signedRequest=" + Util.fromUtf8Bytes(request.getData());
        try {
            return readResponse(this.dataSourceFactory, url, new byte[0]);
        } catch (IOException e) {
            // Wraps the failure with the request URL, no response headers and zero bytes loaded.
            throw new MediaDrmCallbackException(new DataSpec(Uri.parse(url)), Uri.parse(url), Collections.emptyMap(), 0, e);
        }
    }

    private byte[] postLicenseChallenge(String destination, byte[] data) {
        String licenseKey = "";
        try {
            URL url = new URL(destination);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestMethod("POST");
            con.setRequestProperty("nv-application-data", this.applicationData);
            StringBuilder result = new StringBuilder();
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            // The challenge is written as a one-field JSON object; writeBytes keeps only each
            // char's low byte, which leaves the ASCII Base64 text intact.
            dos.writeBytes("{\"challenge\":\"" + Base64.encodeToString(data, 2) + "\"}");
            dos.flush();
            dos.close();
            // Only 200 and 201 are read; any other status leaves licenseKey unchanged.
            int status = con.getResponseCode();
            if (status == 200 || status == 201) {
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    result.append(line);
                    result.append("\n");
                }
                br.close();
                licenseKey = result.toString();
                JSONObject jObject = new JSONObject(licenseKey);
                // Takes the text between the first two double quotes of the license value's string
                // form. A value printed as ["abc"] splits into [, abc and ], which yields abc.
                licenseKey = jObject.get("license").toString().split("\"")[1];
            }
        } catch (Exception e) {
            // Any failure, including a missing license field or too few quotes, is printed and
            // swallowed.
            e.printStackTrace();
        }
        return Base64.decode(licenseKey, 2);
    }
}
