/*
 * Holds the launcher's shared constants (request keys, API path fragments and backend REST URL
 * format strings) and static helpers that read device and stored settings and build backend URLs.
 * Both URL builders start from getRemoteServerUrl, make sure the base ends in a slash, and then
 * fill the format strings below. The GET variant also pulls the stored MAC and API key through the
 * Preferences-backed getters. Those getters log any exception and return null, or an empty string
 * for the API key, so callers must handle missing values.
 */
package com.bradabex.viggoandroidtvlauncher.legacy;

import android.content.Context;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.network.HttpMethod;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class SystemSettings {
    private static final String TAG = SystemSettings.class.getSimpleName();

    public static final String MAC = "mac";
    public static final String HOTEL_NAME = "description";
    public static final String BRADABEX_SUPERVISOR_ACCESS_CODE = "SUPERVISOR_ACCESS_CODE_PLACEHOLDER";
    public static final String BRADABEX_TECHNICIAN_ACCESS_CODE = "TECHNICIAN_ACCESS_CODE_PLACEHOLDER";
    public static final String BRADABEX_ORIGINAL_SETUP_WIZARD_ACCESS_CODE = "SETUP_WIZARD_ACCESS_CODE_PLACEHOLDER";
    public static final String BRADABEX_SETTINGS_ACCESS_CODE = "SETTINGS_ACCESS_CODE_PLACEHOLDER";
    public static final String ENCRYPTION_PASS = "ENCRYPTION_PASS_PLACEHOLDER";


    public static final String SENDER_ID = "SENDER_ID_PLACEHOLDER";
    /**
     * Reuses MAC, so the header name and the stored-setting key are the same string, mac.
     */
    public static final String HEADER_KEY_MAC = MAC;
    public static final String HEADER_KEY_TV_STATUS = "tv-status";

    public static final String URL_REMOTE_SERVER_APIS = "SmartService/";
    public static final String URL_DVB_42_UPLOAD = "dvb/mx/db";

    public static final String BID = "identifier";
    public static final String APIKEY = "apikey";

    public static final String TV_TYPE_SAMSUNG = "tv_control_sam";
    public static final String TV_TYPE_LG = "tv_control_lg";
    public static final String TV_TYPE_PHILIPS = "tv_control_philips";
    public static final String WEATHER_API_API = "weather";
    public static final String CHARGE_API = "charge";
    public static final String TV_STATUS_API = "tv/status";
    public static final String LCGET = "lcset";
    public static final String DISTRIBUTE_DVB_MX_API = "dvb/mx/distribute";


    /**
     * Takes two arguments, the base URL and the box id, and the result ends with a slash; for
     * example, base B/ and box room1 give B/api/2.0/stb/room1/.
     */
    private static final String URL_NEW_REST_API_STB_STRING_FORMAT = "%sapi/2.0/stb/%s/";

    /**
     * Takes four arguments in order: base URL, box id, MAC and API key. buildRestApiUrl fills it
     * for GET requests.
     */
    private static final String URL_NEW_XML_REST_API_GET_STRING_FORMAT = "%sapi/2.0/stb/%s/?mac=%s&apikey=%s";
    private static final String URL_NEW_REST_API_GET_POSTFIX = "?mac=%s";
    private static final String URL_ADD_APIKEY = "&apikey=%s";

    /**
     * Query REST API postfix
     */
    public static final String URL_REST_REMOTE_SERVERS_APIS = "api/2.0/stb/info/";

    /**
     * Query REST API query format string with three parameters, the first being the base url
     */
    public static final String URL_REST_REMOTE_SERVER_API_STRING_FORMAT = "%sapi/2.0/stb/info/%s/%s";


    /**
     * Utility method: Get MAC address
     * Loops through all the network interfaces and matches by the given iface name
     *
     * @param iface
     * @return
     */
    public static String getMACAddress(String iface) {

        // Any exception while listing interfaces is swallowed and falls through to the
        // empty-string result at the end.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface nif : all) {
                // A null iface matches the first interface listed. Otherwise names are compared
                // case-insensitively, so wlan0 also matches WLAN0.
                if (iface != null && !nif.getName().equalsIgnoreCase(iface)) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // An interface without a hardware address yields an empty string, and the search
                // stops here rather than moving on to later interfaces.
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (int i = 0; i < macBytes.length; i++) {
                    // Each byte becomes two uppercase hex digits followed by a colon, so bytes
                    // 0x0A and 0x1B give 0A:1B: before trimming.
                    res1.append(String.format("%02X:", macBytes[i]));
                }

                // Drops the trailing colon. The length check covers an empty address array, which
                // gives an empty string.
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Utility method: get stored MAC address
     *
     * @param context
     * @return
     */
    public static String getMacAddress(Context context) {
        try {
            // Returns the MAC saved in preferences instead of reading a network interface, and
            // returns null if the lookup throws.
            return Preferences.INSTANCE.getKeyWifiMac(context);
        } catch (Exception e) {
            Log.e(TAG, "getMacAddress : ", e);
        }
        return null;
    }

    /**
     * Utility method: get stored BRADABEX_API_KEY
     *
     * @param context
     * @return
     */
    public static String getVIGGOAPIKEY(Context context) {
        String apiKey = "";
        try {
            // Starts as empty, so a failed lookup yields an empty string rather than the null the
            // sibling getters return; a null stored value still passes through.
            apiKey = Preferences.INSTANCE.getKeyRegid(context);
        } catch (Exception e) {
            Log.e(TAG, "getVIGGOAPIKEY : ", e);
        }
        return apiKey;
    }


    public static String getBaseDir(Context context) {
        try {
            return Preferences.INSTANCE.getKeyBaseDir(context);
        } catch (Exception e) {
            Log.e(TAG, "getBaseDir : ", e);
        }
        return null;
    }

    public static String getExternalBaseDir(Context context) {
        try {
            return Preferences.INSTANCE.getKeyExtBaseDir(context);
        } catch (Exception e) {
            Log.e(TAG, "getExternalBaseDir : ", e);
        }
        return null;
    }

    /**
     * Build stb Query String
     *
     * @param context
     * @return
     */
    public static String buildRestApiUrl(Context context, HttpMethod method, String boxId) {

        String restApiUrl = null;

        String url = getRemoteServerUrl(context);
        if (url == null) {
            return null;
        }

        // The format strings append api/ directly after the base, so the base must end in a slash.
        if (!url.endsWith("/")) {
            url += "/";
        }
        switch (method) {
            case GET:
                String mac = getMacAddress(context);
                String apiKey = getVIGGOAPIKEY(context);

                // A null API key becomes an empty apikey value, while a null MAC is formatted as
                // the text null. For example, base B/, box room1, MAC AA:BB and key k give
                // B/api/2.0/stb/room1/?mac=AA:BB&apikey=k.
                restApiUrl = String.format(URL_NEW_XML_REST_API_GET_STRING_FORMAT,
                        url,
                        boxId,
                        mac,
                        (apiKey != null) ? apiKey : "");
                break;
            case POST:
                // POST carries no query string, so neither the MAC nor the key is looked up.
                restApiUrl = String.format(URL_NEW_REST_API_STB_STRING_FORMAT,
                        url,
                        boxId);
                break;
        }
        // Stays null for any method value other than GET or POST.
        return restApiUrl;
    }

    public static String buildRestApiSTBUrl(Context context, HttpMethod method, String boxId, String URLParma) {

        String stbQueryUrl = getRemoteServerUrl(context);

        if (!stbQueryUrl.endsWith("/")) {
            stbQueryUrl += "/";
        }
        switch (method) {
            case GET:
                // GET appends ? and URLParma unchanged, so the caller must pass a ready query such
                // as a=1&b=2. POST returns the bare path.
                String restApiSTBUrl = String.format(URL_NEW_REST_API_STB_STRING_FORMAT,
                        stbQueryUrl,
                        boxId)
                        + "?" + URLParma;
                return restApiSTBUrl;
            case POST:
                restApiSTBUrl = String.format(URL_NEW_REST_API_STB_STRING_FORMAT,
                        stbQueryUrl,
                        boxId);
                return restApiSTBUrl;
        }

        // Reached only for method values other than GET or POST.
        return null;
    }

    public static String getRemoteServerUrl(Context context) {
        // Returns a fixed base URL ending in a slash; the context is not consulted.
        return "https://backend.example/";
    }
}
