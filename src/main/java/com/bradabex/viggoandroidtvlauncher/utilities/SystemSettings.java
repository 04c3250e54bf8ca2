/*
 * Holds constants for talking to the remote server (header keys, API paths, TV type names) and
 * builds REST URLs from a base URL plus values stored in Preferences. The Preferences getters
 * catch and log any exception and return null or "" instead of throwing. Both URL builders start
 * from getRemoteServerUrl, add a trailing slash when missing, then format a path chosen by the
 * HTTP method.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import android.content.Context;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.network.HttpMethod;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class SystemSettings {

    private static final String TAG = SystemSettings.class.getSimpleName();

    public static final String HEADER_KEY_TV_STATUS = "tv-status";
    public static final String HEADER_KEY_MAC = "mac";
    public static final String URL_REST_REMOTE_SERVERS_APIS = "api/2.0/stb/info/";

    /**
     * Placeholders in order: base URL ending with "/", then two path segments after the info path.
     */
    public static final String URL_REST_REMOTE_SERVER_API_STRING_FORMAT = "%sapi/2.0/stb/info/%s/%s";
    public static final String URL_REMOTE_SERVER_APIS = "SmartService/";

    /*
    TV APIs
     */
    public final static String TV_STATUS_API = "tv/status";
    public final static String WEATHER_API_API = "weather";
    public final static String DISTRIBUTE_DVB_MX_API = "dvb/mx/distribute";

    public static final String BRADABEX_SUPERVISOR_ACCESS_CODE = "<BRADABEX_SUPERVISOR_ACCESS_CODE>";
    public static final String BRADABEX_TECHNICIAN_ACCESS_CODE = "<BRADABEX_TECHNICIAN_ACCESS_CODE>";
    public static final String BRADABEX_SETTINGS_ACCESS_CODE = "<BRADABEX_SETTINGS_ACCESS_CODE>";
    public static final String BRADABEX_ORIGINAL_SETUP_WIZARD_ACCESS_CODE = "<BRADABEX_ORIGINAL_SETUP_WIZARD_ACCESS_CODE>";
    public static final String APIKEY = "apikey";

    public static final String CHARGE_API = "charge";
    public static final String SENDER_ID = "<SENDER_ID>";
    public static final String BID = "identifier";
    public static final String MAC = "mac";
    public static final String LCGET = "lcset";
    public static final String HOTEL_NAME = "description";


    public static final String ENCRYPTION_PASS = "<ENCRYPTION_PASS>";

    public static final String URL_DVB_42_UPLOAD = "dvb/mx/db";

    /*
    TV types
     */
    public static final String TV_TYPE_SAMSUNG = "tv_control_sam";
    public static final String TV_TYPE_PHILIPS = "tv_control_philips";
    public static final String TV_TYPE_LG = "tv_control_lg";

    private static final String URL_NEW_REST_API_GET_POSTFIX = "?mac=%s";

    private static final String URL_ADD_APIKEY = "&apikey=%s";

    private static final String URL_NEW_REST_API_STB_STRING_FORMAT = "%sapi/2.0/stb/%s/";

    /**
     * Placeholders in order: base URL ending with "/", guest id, MAC, API key; a base B/ with
     * guest id 12 gives B/api/2.0/stb/12/?mac=<mac>&apikey=<key>.
     */
    private static final String URL_NEW_XML_REST_API_GET_STRING_FORMAT = "%sapi/2.0/stb/%s/?mac=%s&apikey=%s";


    /*
    returns the stored mac Address of this STB for Remote servers
     */
    public static String getMacAddress(Context context) {
        // On an exception the result is null, not "".
        try {
            return Preferences.INSTANCE.getKeyWifiMac(context);
        } catch (Exception e) {
            Log.e(TAG, "getMacAddress : ", e);
        }
        return null;
    }

    /**
     * Formats the hardware address of the first network interface whose name matches
     * interfaceName, ignoring case, or of the very first interface when interfaceName is null.
     * Each byte becomes two upper-case hex digits plus a colon and the last colon is dropped, so
     * bytes 0x0A, 0x1B give "0A:1B". The result is "" when nothing matches or any exception
     * occurs.
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                // The first matching interface decides the result: if it has no hardware address,
                // "" is returned without trying later interfaces.
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) { } // for now eat exceptions
        return "";
    }

    /*
        returns the stored regid of this STB, used as api key for Remote servers
         */
    public static String getVIGGOAPIKEY(Context context) {
        // Unlike getMacAddress, a failure here gives "" rather than null.
        try {
            return Preferences.INSTANCE.getKeyRegid(context);
        } catch (Exception e) {
            Log.e(TAG, "getVIGGOAPIKEY : ", e);
        }
        return "";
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
     * Returns null when there is no base URL. GET adds the mac and apikey query parameters; POST
     * uses the bare stb path for the guest id. For a method other than these two the result stays
     * null.
     */
    public static String buildRestApiUrl(Context context, HttpMethod method, String guestId) {
        String urlRoot = getRemoteServerUrl(context);
        if (urlRoot == null)
            return null;
        if (!urlRoot.endsWith("/")) {
            urlRoot += "/";
        }
        String url = null;
        switch (method) {
            case GET:
                String mac = getMacAddress(context);
                String apiKey = getVIGGOAPIKEY(context);
                // String.format would write a null key as the text "null", so it is turned into ""
                // and the URL ends with "apikey=".
                if (apiKey == null)
                    apiKey = "";

                url = String.format(URL_NEW_XML_REST_API_GET_STRING_FORMAT,
                        urlRoot, guestId, mac, apiKey);
                break;
            case POST:
                url = String.format(URL_NEW_REST_API_STB_STRING_FORMAT,
                        urlRoot, guestId);
                break;
        }
        return url;
    }

    /**
     * GET appends "?" and the query exactly as given, with no encoding, so query "a=1" gives
     * <base>/api/2.0/stb/<guestId>/?a=1; POST gives the same path without a query.
     */
    public static String buildRestApiSTBUrl(Context context, HttpMethod method, String guestId, String query) {
        String urlRoot = getRemoteServerUrl(context);

        if (!urlRoot.endsWith("/")) {
            urlRoot += "/";
        }
        String url = null;
        switch (method) {
            case GET:
                url = String.format(URL_NEW_REST_API_STB_STRING_FORMAT, urlRoot, guestId);
                url += "?" + query;
                break;
            case POST:
                url = String.format(URL_NEW_REST_API_STB_STRING_FORMAT,
                        urlRoot, guestId);
                break;
        }
        return url;
    }

    /**
     * Returns a fixed base URL that already ends with "/", so the slash check in the builders
     * leaves it unchanged.
     */
    public static String getRemoteServerUrl(Context context) {
        return "https://backend.example/";
    }


}
