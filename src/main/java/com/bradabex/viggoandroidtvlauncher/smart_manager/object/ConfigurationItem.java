/*
 * Describes one entry of a configuration: its type, name, version, download URL, file name and
 * extension, package name, intent, destination path, MD5, key and size. The SAX handler creates a
 * fresh instance at each ConfigItem start tag and fills it through setters as its child elements
 * close. At the ConfigItem end tag it appends the instance to the configuration's list, and
 * logConfigItemInfo writes the fields to the debug log.
 */
package com.bradabex.viggoandroidtvlauncher.smart_manager.object;

import static com.bradabex.viggoandroidtvlauncher.smart_manager.Settings.TAG_APP;

import android.util.Log;

public class ConfigurationItem {

    private String name;
    private String version;
    private ConfigurationItemType type;
    private String fileUrl;
    private String intent;
    private String fileName;
    private String fileExtension;
    private String packageName;
    private String destinationFilePath;
    private String md5;
    private String fileKey;
    /**
     * Stays 0 when the ConfigItemFileSize element is missing or its text is not a valid long.
     */
    private long fileSize;

    public String getFileKey() {
        return fileKey;
    }
    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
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


    /**
     * These accessors read and write the fileUrl field, which the handler fills from the
     * ConfigItemFileURL element.
     */
    public void setUrl(String url) {
        this.fileUrl = url;
    }

    public String getUrl() {
        return fileUrl;
    }


    public void setIntent(String intent) {
        this.intent = intent;
    }

    public String getIntent() {
        return intent;
    }

    public void setType(ConfigurationItemType type) {
        this.type = type;
    }

    public ConfigurationItemType getType() {
        return type;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setDestinationFilePath(String destinationFilePath) {
        this.destinationFilePath = destinationFilePath;
    }

    public String getDestinationFilePath() {
        return destinationFilePath;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getMd5() {
        return md5;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Requires a non-null type, because it calls name() on it; the handler stores null when the
     * ConfigItemType text matches no enum constant.
     */
    public void logConfigItemInfo() {
        Log.d(TAG_APP, "Executing config item.");
        Log.d(TAG_APP, "Config item name : " + this.getName());
        Log.d(TAG_APP, "Config item version : " + this.getVersion());
        Log.d(TAG_APP, "Config item type : " + this.getType().name());
        // DISABLE_PACKAGE entries log only name, version and type; file name, URL, MD5 and
        // destination path are logged for every other type.
        if (this.getType() != ConfigurationItemType.DISABLE_PACKAGE) {
            Log.d(TAG_APP, "Config item file name : " + this.getFileName());
            Log.d(TAG_APP, "Config item file url : " + this.getUrl());
            Log.d(TAG_APP, "Config item MD5 : " + this.getMd5());
            Log.d(TAG_APP, "Config item destination file path : " + this.getDestinationFilePath());
        }
    }


}
