/*
 * Builds a Configuration from SAX callbacks for the config XML. startDocument creates an empty
 * configuration and item list, and each start tag discards every text buffer and raises the flag
 * of a recognized element. characters appends text to the buffer of the first raised flag, and
 * each end tag converts that buffer, stores the value in the configuration or the current item,
 * and lowers the flag. A ConfigItem start tag opens a new item and its end tag adds it to the
 * list, which getParsedData attaches after parsing.
 */
package com.bradabex.viggoandroidtvlauncher.smart_manager.parser;

import static com.bradabex.viggoandroidtvlauncher.smart_manager.Settings.DEFAULT_REPORT_INTERVAL;

import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.smart_manager.object.Configuration;
import com.bradabex.viggoandroidtvlauncher.smart_manager.object.ConfigurationItem;
import com.bradabex.viggoandroidtvlauncher.smart_manager.object.ConfigurationItemType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigurationXmlParserHandler extends DefaultHandler {
    /**
     * Element names are compared with qName as whole names ignoring case, so <name> and <NAME>
     * both match NAME, while ConfigItemName never matches Name.
     */
    private static final String CONFIG_ITEM_FILE_SIZE = "ConfigItemFileSize";
    private static final String REPORT_INTERVAL = "ReportInterval";
    private static final String CONFIG_ITEM_FILE_MD5 = "ConfigItemFileMD5";
    private static final String CONFIG_ITEM_DESTINATION_FILE_PATH = "ConfigItemDestinationFilePath";
    private static final String CONFIG_ITEM_INTENT = "ConfigItemIntent";
    private static final String CONFIG_ITEM_FILE_URL = "ConfigItemFileURL";
    private static final String CONFIG_ITEM_FILE_EXTENSION = "ConfigItemFileExtension";
    private static final String CONFIG_ITEM_FILE_NAME = "ConfigItemFileName";
    private static final String CONFIG_ITEM_PACKAGE_NAME = "ConfigItemPackageName";
    private static final String CONFIG_ITEM_VERSION = "ConfigItemVersion";
    private static final String CONFIG_ITEM_NAME = "ConfigItemName";
    private static final String CONFIG_ITEM_TYPE = "ConfigItemType";
    private static final String CONFIG_ITEM = "ConfigItem";
    private static final String SYSTEM_LOCALE = "SystemLocale";
    private static final String TIME_ZONE = "TimeZone";
    private static final String VERSION = "Version";
    private static final String NAME = "Name";
    private static final String LONGITUDE = "longitude";
    private static final String LATITUDE = "latitude";
    private static final String DEFAULT_TEMPERATURE_SCALE = "default_temperature_scale";
    private static final String CONFIG_ITEM_FILE_KEY = "ConfigItemFileKey";

    /**
     * Log tag for parse errors, separate from the TAG_APP tag used by the model classes.
     */
    private static final String TAG = ConfigurationXmlParserHandler.class.getSimpleName();
    /**
     * Result under construction; null until startDocument runs.
     */
    private Configuration config;
    /**
     * Items collected in document order; attached to config only by getParsedData.
     */
    private List<ConfigurationItem> configItems;
    /**
     * One text buffer per element. startElement replaces every buffer with an empty one, so each
     * holds only text read since the most recent start tag of any element.
     */
    private StringBuffer sbConfigName;
    private StringBuffer sbConfigVersion;
    private StringBuffer sbTimeZone;
    private StringBuffer sbSystemLocale;
    private StringBuffer sbReportInterval;
    private StringBuffer sbLongitude;
    private StringBuffer sbLatitude;
    private StringBuffer sbDefaultTemperatureScale;


    private StringBuffer sbConfigItemName;
    private StringBuffer sbConfigItemType;
    private StringBuffer sbConfigItemVersion;
    private StringBuffer sbConfigItemPackageName;
    private StringBuffer sbConfigItemFileName;
    private StringBuffer sbConfigItemFileExtension;
    private StringBuffer sbConfigItemFileUrl;
    private StringBuffer sbConfigItemIntent;
    private StringBuffer sbConfigItemFileDestinationFilePath;
    private StringBuffer sbConfigItemFileMD5;
    private StringBuffer sbConfigItemFileSize;
    private StringBuffer sbConfigItemFileKey;

    /**
     * Item currently being filled. Every ConfigItem field element writes to it, so those elements
     * must sit inside a ConfigItem that was opened first.
     */
    private ConfigurationItem configItem;
    /**
     * Flags mark which element's text is being read. Each is set by startElement, cleared by the
     * matching endElement branch and never reset anywhere else.
     */
    private boolean isInNameTag;
    private boolean isInVersionTag;
    private boolean isInTimeZoneTag;
    private boolean isInSystemLocaleTag;
    private boolean isInReportInterval;
    private boolean isInLongitudeTag;
    private boolean isInLatitudeTag;
    private boolean isInDefaultTemperatureScale;

    private boolean isInConfigItemTypeTag;
    private boolean isInConfigItemNameTag;
    private boolean isInConfigItemVersionTag;
    private boolean isInConfigItemPackageNameTag;
    private boolean isInConfigItemFileNameTag;
    private boolean isInConfigItemFileExtensionTag;
    private boolean isInConfigItemFileUrlTag;
    private boolean isInConfigItemIntentTag;
    private boolean isInConfigItemFileDestinationFilePathTag;
    private boolean isInConfigItemFileMd5Tag;
    private boolean isInConfigItemFileSizeTag;
    private boolean isInConfigItemFileKeyTag;

    /**
     * Call only after parse has finished: it attaches the collected item list and returns the
     * configuration built for the latest document.
     */
    public Configuration getParsedData() {
        config.setConfigItems(this.configItems);
        return this.config;
    }

    @Override
    public void startDocument() throws SAXException {
        // Fresh objects for each document mean that a handler reused for another parse returns a
        // new result rather than adding to the previous one.
        config = new Configuration();
        configItems = new ArrayList<>();
    }

    @Override
    public void endDocument() throws SAXException {
        // nothing to consider
    }

    /**
     * Discarding all buffers here assumes value elements are leaves, because text an element held
     * before a child's start tag is dropped. For example, <Name>Box</Name> raises isInNameTag,
     * characters appends "Box", and endElement stores "Box" as the name.
     */
    @Override
    public void startElement(String url, String localName, String qName, Attributes attributes) throws SAXException {
        // reset config item parameters;
        sbConfigName = new StringBuffer();
        sbConfigVersion = new StringBuffer();
        sbTimeZone = new StringBuffer();
        sbSystemLocale = new StringBuffer();

        sbConfigItemType = new StringBuffer();
        sbConfigItemName = new StringBuffer();
        sbConfigItemVersion = new StringBuffer();
        sbConfigItemPackageName = new StringBuffer();
        sbConfigItemFileName = new StringBuffer();
        sbConfigItemFileExtension = new StringBuffer();
        sbConfigItemFileUrl = new StringBuffer();
        sbConfigItemIntent = new StringBuffer();
        sbConfigItemFileDestinationFilePath = new StringBuffer();
        sbConfigItemFileMD5 = new StringBuffer();
        sbConfigItemFileSize = new StringBuffer();
        sbConfigItemFileKey = new StringBuffer();
        sbReportInterval = new StringBuffer();
        sbLatitude = new StringBuffer();
        sbLongitude = new StringBuffer();
        sbDefaultTemperatureScale = new StringBuffer();


        // Only the first matching branch runs; unrecognized elements, such as any wrapper around
        // these, only reset the buffers.
        if (qName.equalsIgnoreCase(NAME)) {
                this.isInNameTag = true;
        } else if (qName.equalsIgnoreCase(VERSION)) {
                this.isInVersionTag = true;
        } else if (qName.equalsIgnoreCase(TIME_ZONE)) {
            this.isInTimeZoneTag = true;
        } else if (qName.equalsIgnoreCase(SYSTEM_LOCALE)) {
            this.isInSystemLocaleTag = true;
        } else if (qName.equalsIgnoreCase(REPORT_INTERVAL)) {
            this.isInReportInterval = true;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM)) {
            // Starting a ConfigItem replaces the current item reference; the previous item is
            // already in the list if its end tag was seen.
            this.configItem = new ConfigurationItem();
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_TYPE)) {
            this.isInConfigItemTypeTag = true;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_NAME)) {
            this.isInConfigItemNameTag = true;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_VERSION)) {
            this.isInConfigItemVersionTag = true;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_PACKAGE_NAME)) {
            this.isInConfigItemPackageNameTag = true;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_FILE_EXTENSION)) {
            this.isInConfigItemFileExtensionTag = true;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_FILE_NAME)) {
            this.isInConfigItemFileNameTag = true;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_FILE_URL)) {
            this.isInConfigItemFileUrlTag = true;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_INTENT)) {
            this.isInConfigItemIntentTag = true;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_DESTINATION_FILE_PATH)) {
            this.isInConfigItemFileDestinationFilePathTag = true;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_FILE_MD5)) {
            this.isInConfigItemFileMd5Tag = true;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_FILE_SIZE)) {
            this.isInConfigItemFileSizeTag = true;
        } else if (qName.equalsIgnoreCase(LATITUDE)) {
            this.isInLatitudeTag = true;
        } else if (qName.equalsIgnoreCase(LONGITUDE)) {
            this.isInLongitudeTag = true;
        } else if (qName.equalsIgnoreCase(DEFAULT_TEMPERATURE_SCALE)) {
            this.isInDefaultTemperatureScale = true;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_FILE_KEY)) {
            this.isInConfigItemFileKeyTag = true;
        }

    }

    /**
     * Each branch reads the buffer filled since its element's start tag, then lowers the element's
     * flag so that later text is not appended to it.
     */
    @Override
    public void endElement(String url, String localName, String qName) throws SAXException {
        if (qName.equalsIgnoreCase(NAME)) {
            config.setName(sbConfigName.toString());
            this.isInNameTag = false;
        } else if (qName.equalsIgnoreCase(VERSION)) {
            config.setVersion(sbConfigVersion.toString());
            this.isInVersionTag = false;
        } else if (qName.contains(TIME_ZONE)) {
            config.setTimeZone(sbTimeZone.toString());
            this.isInTimeZoneTag = false;
        } else if (qName.contains(SYSTEM_LOCALE)) {
            config.setSystemLocale(sbSystemLocale.toString());
            this.isInSystemLocaleTag = false;
        } else if (qName.equalsIgnoreCase(REPORT_INTERVAL)) {
            try {
                // Integer.parseInt rejects surrounding spaces and values beyond int range. "30"
                // stores 30, while " 30", "abc" or an empty element logs an error and stores
                // DEFAULT_REPORT_INTERVAL.
                config.setReportInterval(Integer.parseInt(sbReportInterval.toString()));
            } catch (Exception e) {
                Log.e(TAG, "Cant' parse reportInterval using default : " + DEFAULT_REPORT_INTERVAL);
                config.setReportInterval(DEFAULT_REPORT_INTERVAL);
            }
            this.isInReportInterval = false;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM)) {
            // Adds the item object itself, so the list holds one entry per ConfigItem element,
            // duplicates included.
            configItems.add(configItem);
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_TYPE)) {
            // Unmatched type text yields null, and that null is stored as the item's type.
            ConfigurationItemType parsedType = ConfigurationItemType.getType(sbConfigItemType.toString());
            configItem.setType(parsedType);
            this.isInConfigItemTypeTag = false;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_NAME)) {
            configItem.setName(sbConfigItemName.toString());
            this.isInConfigItemNameTag = false;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_VERSION)) {
            configItem.setVersion(sbConfigItemVersion.toString());
            this.isInConfigItemVersionTag = false;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_PACKAGE_NAME)) {
            configItem.setPackageName(sbConfigItemPackageName.toString());
            this.isInConfigItemPackageNameTag = false;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_FILE_EXTENSION)) {
            // getDefaultApkDirectoryPath joins name and extension with nothing between them, so
            // name "app" with extension ".apk" gives "app.apk".
            configItem.setFileExtension(sbConfigItemFileExtension.toString());
            this.isInConfigItemFileExtensionTag = false;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_FILE_NAME)) {
            configItem.setFileName(sbConfigItemFileName.toString());
            this.isInConfigItemFileNameTag = false;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_FILE_KEY)) {
            configItem.setFileKey(sbConfigItemFileKey.toString());
            this.isInConfigItemFileKeyTag = false;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_FILE_URL)) {
            configItem.setUrl(sbConfigItemFileUrl.toString());
            this.isInConfigItemFileUrlTag = false;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_INTENT)) {
            configItem.setIntent(sbConfigItemIntent.toString());
            this.isInConfigItemIntentTag = false;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_DESTINATION_FILE_PATH)) {
            configItem.setDestinationFilePath(sbConfigItemFileDestinationFilePath.toString());
            this.isInConfigItemFileDestinationFilePathTag = false;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_FILE_MD5)) {
            // MD5 is kept as raw text, with no format or length check here.
            configItem.setMd5(sbConfigItemFileMD5.toString());
            this.isInConfigItemFileMd5Tag = false;
        } else if (qName.equalsIgnoreCase(CONFIG_ITEM_FILE_SIZE)) {
            try {
                // A Long.valueOf failure on empty text, spaces or "1 KB" is swallowed, leaving the
                // item's size at its current value, which is 0 for a new item; "1024" stores 1024.
                configItem.setFileSize(Long.valueOf(sbConfigItemFileSize.toString()));
            } catch (Exception e) {
                // using the default;
            }
            this.isInConfigItemFileSizeTag = false;
        } else if (qName.equalsIgnoreCase(LATITUDE)) {
            this.isInLatitudeTag = false;
            try {
                // Double.valueOf trims surrounding whitespace, so " 45.5 " stores 45.5. Empty or
                // non-numeric text keeps the previous latitude, which is 0.0 if none was set.
                config.setLatitude(Double.valueOf(sbLatitude.toString()));
            } catch (Exception e) {
                // using the default;
            }
        } else if (qName.equalsIgnoreCase(LONGITUDE)) {
            this.isInLongitudeTag = false;
            try {
                // Same rule as latitude: a failed parse keeps the previous longitude.
                config.setLongitude(Double.valueOf(sbLongitude.toString()));
            } catch (Exception e) {
                // using the default;
            }
        } else if (qName.equalsIgnoreCase(DEFAULT_TEMPERATURE_SCALE)) {
            this.isInDefaultTemperatureScale = false;
            // Stored as raw text with no validation, or as an empty string when the element is
            // empty.
            config.setDefaultTemperatureScale(sbDefaultTemperatureScale.toString());
        }

    }

    /**
     * SAX may deliver one element's text in several chunks, hence the appending. Flags are tested
     * in a fixed order and only the first raised one receives the text. When no flag is raised,
     * text between elements or directly inside an unflagged element such as ConfigItem is dropped.
     */
    @Override
    public void characters(char[] buffer, int start, int length) throws SAXException {
        if (this.isInNameTag) {
            sbConfigName.append(buffer, start, length);
        } else if (this.isInVersionTag) {
            sbConfigVersion.append(buffer, start, length);
        } else if (this.isInTimeZoneTag) {
            sbTimeZone.append(buffer, start, length);
        } else if (this.isInSystemLocaleTag) {
            sbSystemLocale.append(buffer, start, length);
        } else if (this.isInConfigItemTypeTag) {
            sbConfigItemType.append(buffer, start, length);
        } else if (this.isInConfigItemNameTag) {
            sbConfigItemName.append(buffer, start, length);
        } else if (this.isInConfigItemVersionTag) {
            sbConfigItemVersion.append(buffer, start, length);
        } else if (this.isInConfigItemFileNameTag) {
            sbConfigItemFileName.append(buffer, start, length);
        } else if (this.isInConfigItemFileExtensionTag) {
            sbConfigItemFileExtension.append(buffer, start, length);
        } else if (this.isInConfigItemFileUrlTag) {
            sbConfigItemFileUrl.append(buffer, start, length);
        } else if (this.isInConfigItemIntentTag) {
            sbConfigItemIntent.append(buffer, start, length);
        } else if (this.isInConfigItemPackageNameTag) {
            sbConfigItemPackageName.append(buffer, start, length);
        } else if (this.isInConfigItemFileDestinationFilePathTag) {
            sbConfigItemFileDestinationFilePath.append(buffer, start, length);
        } else if (this.isInConfigItemFileMd5Tag) {
            sbConfigItemFileMD5.append(buffer, start, length);
        } else if (this.isInReportInterval) {
            sbReportInterval.append(buffer, start, length);
        } else if (this.isInConfigItemFileSizeTag) {
            sbConfigItemFileSize.append(buffer, start, length);
        } else if (this.isInLatitudeTag) {
            sbLatitude.append(buffer, start, length);
        } else if (this.isInLongitudeTag) {
            sbLongitude.append(buffer, start, length);
        } else if (this.isInDefaultTemperatureScale) {
            sbDefaultTemperatureScale.append(buffer, start, length);
        } else if (this.isInConfigItemFileKeyTag) {
            sbConfigItemFileKey.append(buffer, start, length);
        }

    }
}
