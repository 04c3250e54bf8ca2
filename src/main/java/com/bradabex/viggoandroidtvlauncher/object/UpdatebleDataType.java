/*
 * Lists the data kinds that get refreshed, each with a key name, a report id, a local file path
 * and REST URLs. getGetDataUrl and getPostDataUrl both go through getUpdateUrl. That method builds
 * the WEATHER URL itself and hands the other types to getRestUpdateUrl. reportToCloud forwards the
 * report id to ReportUtils.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import android.content.Context;

import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.network.HttpMethod;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.utilities.ReportUtils;
import com.bradabex.viggoandroidtvlauncher.utilities.SystemSettings;

public enum UpdatebleDataType {
    /**
     * The second argument is the id passed to ReportUtils, e.g. MESSAGES reports as 7.
     */
    WEATHER("weather", 5),
    NEWS("news", 3),
    MESSAGES("messages", 7),
    GUEST_INFO("guest_name", 8),
    MESSAGES_CONFIG("message_templates", 9);

    private String name;
    private int reporterId;

    UpdatebleDataType(String name, int reporterId) {
        this.name = name;
        this.reporterId = reporterId;
    }

    /**
     * Returns the custom key, not the constant name: GUEST_INFO gives guest_name, while name()
     * gives GUEST_INFO.
     */
    public String getName() {
        return name;
    }

    public int getReportId() {
        return reporterId;
    }

    /**
     * Joins the base directory, the shared xml folder and a per-type file. NEWS uses the JSON news
     * path, and MESSAGES_CONFIG joins a file name and extension. GUEST_INFO has no case here and
     * returns null.
     */
    public String getConfigFilePath(Context context) {
        String configPath = Preferences.INSTANCE.getKeyBaseDir(context)
                + Settings.INSTANCE.getFILE_PATH_XMLS_FOLDER();
        switch (this) {
            case WEATHER:
                configPath += Settings.INSTANCE.getFILE_PATH_XMLS_WEATHER();
                return configPath;
            case NEWS:
                configPath += Settings.INSTANCE.getFILE_PATH_JSON_NEWS();
                return configPath;
            case MESSAGES:
                configPath += Settings.INSTANCE.getFILE_PATH_XMLS_MESSAGES();
                return configPath;
            case MESSAGES_CONFIG:
                configPath += (Settings.INSTANCE.getCONFIG_MESSAGE_CONFIGURATION_FILE_NAME())
                        + Settings.INSTANCE.getCONFIG_MESSAGE_CONFIGURATION_FILE_EXT();
                return configPath;
            default:
                return null;
        }
    }

    private String getUpdateUrl(Context context, HttpMethod httpMethod) {
        switch (this) {
            case WEATHER:
                // WEATHER ignores httpMethod and always builds a GET URL for the literal path
                // weather, so getPostDataUrl returns the same URL as getGetDataUrl for it.
                return SystemSettings.buildRestApiUrl(context, HttpMethod.GET, "weather");
            case NEWS:
            case MESSAGES:
            case MESSAGES_CONFIG:
            case GUEST_INFO:
                return getRestUpdateUrl(context, httpMethod);
            default:
                // Reached only by a constant added without a case, since all five current ones are
                // listed above.
                return null;
        }
    }

    /**
     * Passes httpMethod through to buildRestApiUrl with each type's API path from Settings.
     * WEATHER has no case here and would get null.
     */
    private String getRestUpdateUrl(Context context, HttpMethod httpMethod) {
        switch (this) {
            case NEWS:
                return SystemSettings.buildRestApiUrl(context, httpMethod, Settings.INSTANCE.getNEWS_API());
            case MESSAGES:
                return SystemSettings.buildRestApiUrl(context, httpMethod, Settings.INSTANCE.getURL_MESSAGES_UPDATE_URL());
            case MESSAGES_CONFIG:
                return SystemSettings.buildRestApiUrl(context, httpMethod, Settings.INSTANCE.getMESSAGES_CONFIGURATION_API());
            case GUEST_INFO:
                return SystemSettings.buildRestApiUrl(context, httpMethod, Settings.INSTANCE.getGUEST_INFO_API());
            default:
                return null;
        }
    }

    public String getGetDataUrl(Context context) {
        return getUpdateUrl(context, HttpMethod.GET);
    }

    public String getPostDataUrl(Context context) {
        return getUpdateUrl(context, HttpMethod.POST);
    }

    /**
     * Reports under this constant's id, so the same subject sent through NEWS and WEATHER lands
     * under ids 3 and 5.
     */
    public void reportToCloud(Context context, String subject, String content) {
        ReportUtils.reportToCloud(context, this.getReportId(), subject, content);
    }
}
