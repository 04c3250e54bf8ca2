/*
 * Holds one parsed configuration: name, version, time zone, locale, report interval, coordinates,
 * temperature scale and its list of ConfigurationItem entries. The SAX handler creates it empty
 * and fills it through setters as each element closes. It attaches the item list only when
 * getParsedData is called, so the list stays null until then.
 */
package com.bradabex.viggoandroidtvlauncher.smart_manager.object;

import static com.bradabex.viggoandroidtvlauncher.smart_manager.Settings.DEFAULT_REPORT_INTERVAL;
import static com.bradabex.viggoandroidtvlauncher.smart_manager.Settings.TAG_APP;

import android.util.Log;

import java.util.List;

public class Configuration {
    private String name;
    private String version;
    private String timeZone;
    private String systemLocale;
    /**
     * Holds DEFAULT_REPORT_INTERVAL until a ReportInterval element parses, so a document without
     * one keeps the default.
     */
    private int reportInterval = DEFAULT_REPORT_INTERVAL;
    private List<ConfigurationItem> configItems;
    /**
     * Coordinates stay 0.0 when the document lacks them or their text fails to parse as a double.
     */
    private double longitude;
    private double latitude;
    private String defaultTemperatureScale;

    public Configuration(){

    }

    /**
     * Used when the item list is known up front; every other field keeps its default (null, 0.0 or
     * the default interval).
     */
    public Configuration(String name, String version, List<ConfigurationItem> configItems) {
        this.name = name;
        this.version = version;
        this.configItems = configItems;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void setConfigItems(List<ConfigurationItem> configItems) {
        this.configItems = configItems;
    }

    public List<ConfigurationItem> getConfigItems() {
        return configItems;
    }

    /**
     * Needs a non-null item list, since it calls size() on it; a configuration from the
     * no-argument constructor has one only after setConfigItems.
     */
    public void logConfigInfo() {
        Log.d(TAG_APP, "Executing config.");
        Log.d(TAG_APP, "Config name : " + this.getName());
        Log.d(TAG_APP, "Config version : " + this.getVersion());
        Log.d(TAG_APP, "Config items #" + this.getConfigItems().size());
    }


    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setSystemLocale(String systemLocale) {
        this.systemLocale = systemLocale;
    }

    public String getSystemLocale() {
        return systemLocale;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }

    public int getReportInterval() {
        return reportInterval;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getDefaultTemperatureScale() {
        return defaultTemperatureScale;
    }

    public void setDefaultTemperatureScale(String defaultTemperatureScale) {
        this.defaultTemperatureScale = defaultTemperatureScale;
    }
}
