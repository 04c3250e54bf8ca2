/*
 * Holds one row of a key/value property table as a mutable bean with an id, a key and a value.
 * Alongside it sit the constants naming that table and its two text columns, the property key
 * strings, and a default value string for most keys. Nothing in the class links a key to its
 * default, so callers pair them by constant name. Every value, numeric or flag, is kept as a
 * String. The content provider authority and two integer codes also live here, so code that
 * queries the table and code that reads rows into this bean share the same strings.
 */
package com.bradabex.viggoandroidtvlauncher.object;

/*
* A single key/value bradabex property, together with the property keys,
* their default values and the content provider constants.
* */
public class BradabexProperty {

    ////////////////////////////
    // TABLE /////////////
    ////////////////////////////
    public static final String TABLE_BRADABEX_PROPERTIES = "bradabex_properties";
    /**
     * Column names that the key and value fields mirror. The key column holds the strings declared
     * below, not the Java constant names, so changing any of those strings stops it matching rows
     * already stored under the old text.
     */
    public static final String TABLE_BRADABEX_PROPERTIES_KEY = "key";
    public static final String TABLE_BRADABEX_PROPERTIES_VALUE = "value";

    ////////////////////////////
    // BRADABEX KEYS /////////////
    ////////////////////////////
    public static final String BRADABEX_PROPERTY_KEY_BASE_DIR = "BASE_DIR";
    public static final String BRADABEX_PROPERTY_KEY_EXT_BASE_DIR = "EXT_BASE_DIR";
    public static final String BRADABEX_PROPERTY_KEY_CLOUD_URL = "CLOUD_URL";
    /**
     * The value for this key is kept as text, and its default below is "60000", so a reader must
     * parse it into a number before using it.
     */
    public static final String BRADABEX_PROPERTY_KEY_LEAN_CLIENT_INTERVAL = "LEAN_CLIENT_INTERVAL";
    public static final String BRADABEX_PROPERTY_KEY_LONGITUDE = "LONGITUDE";
    public static final String BRADABEX_PROPERTY_KEY_LATITUDE = "LATITUDE";
    /**
     * These five keys store under short uppercase strings, and their defaults below are all "0". A
     * value read back as "0" looks the same whether it came from the default or was set on
     * purpose.
     */
    public static final String BRADABEX_PROPERTY_KEY_BID = "BID";
    public static final String BRADABEX_PROPERTY_KEY_CID = "CID";
    public static final String BRADABEX_PROPERTY_KEY_RID = "RID";
    public static final String BRADABEX_PROPERTY_KEY_UID = "UID";
    public static final String BRADABEX_PROPERTY_KEY_SID = "SID";
    public static final String BRADABEX_PROPERTY_KEY_STB_NAME = "STB_NAME";
    public static final String BRADABEX_PROPERTY_KEY_REBOOT_ON_BRADABEX_PING = "REBOOT_ON_BRADABEX_PING";
    public static final String BRADABEX_PROPERTY_KEY_USER_PASSWORD = "USER_PASSWORD";
    public static final String BRADABEX_PROPERTY_KEY_USER_NAME = "USER_NAME";
    public static final String BRADABEX_PROPERTY_KEY_WIFI_MAC = "WIFI_MAC";
    public static final String BRADABEX_PROPERTY_KEY_LAN_MAC = "LAN_MAC";
    /**
     * The Java name and the stored key differ here: this constant stores under "REGISTRATION_ID",
     * while BRADABEX_PROPERTY_KEY_REGID below stores under "BRADABEX_REGISTER_KEY". Rows are found by
     * the string, not the constant name.
     */
    public static final String BRADABEX_PROPERTY_KEY_GCM_REGISTRATION_ID = "REGISTRATION_ID";
    public static final String BRADABEX_PROPERTY_KEY_REGID = "BRADABEX_REGISTER_KEY";
    public static final String BRADABEX_PROPERTY_KEY_DEFAULT_TEMPERATURE_SCALE = "DEFAULT_TEMPERATURE_SCALE";
    public static final String BRADABEX_PROPERTY_KEY_NETWORK_CONFIG_SSID = "NC_SSID";
    public static final String BRADABEX_PROPERTY_KEY_NETWORK_CONFIG_PASSWORD = "NC_PASSWORD";
    public static final String BRADABEX_PROPERTY_KEY_NETWORK_CONFIG_IS_STATIC = "NC_IS_STATIC";
    public static final String BRADABEX_PROPERTY_KEY_NETWORK_CONFIG_STATIC_IP = "NC_STATIC_IP";
    public static final String BRADABEX_PROPERTY_KEY_NETWORK_CONFIG_STATIC_GATEWAY = "NC_STATIC_GATEWAY";
    public static final String BRADABEX_PROPERTY_KEY_NETWORK_CONFIG_STATIC_DNS1 = "NC_STATIC_DNS1";
    public static final String BRADABEX_PROPERTY_KEY_NETWORK_CONFIG_STATIC_DNS2 = "NC_STATIC_DNS2";
    public static final String BRADABEX_PROPERTY_KEY_NETWORK_CONFIG_STATIC_NETMASK = "NC_STATIC_NETMASK";
    public static final String BRADABEX_PROPERTY_KEY_NETWORK_CONFIG_ENCRYPTION_TYPE = "NC_ENCRYPTION_TYPE";
    public static final String BRADABEX_PROPERTY_KEY_DVBT_AUDIO_DELAY = "DVBT_AUDIO_DELAY";
    /**
     * The stored strings are shortened to DVB_BAND and DVB_FREQ, so a search for the full constant
     * names in stored data finds nothing.
     */
    public static final String BRADABEX_PROPERTY_KEY_DVB_BANDWIDTH = "DVB_BAND";
    public static final String BRADABEX_PROPERTY_KEY_DVB_FREQUENCY = "DVB_FREQ";
    public static final String BRADABEX_PROPERTY_KEY_NETWORK_CONFIG_PRIORITY = "NC_PRIORITY";
    /**
     * Unlike the neighbouring network-config keys, this one has no NC_ prefix and stores as
     * "NETWORK_CONNECTION_TYPE", so a prefix-based scan for NC_ keys misses it.
     */
    public static final String BRADABEX_PROPERTY_KEY_NETWORK_CONFIG_CONNECTION_TYPE = "NETWORK_CONNECTION_TYPE";
    public static final String BRADABEX_PROPERTY_KEY_HOTEL_INFO = "HOTEL_INFO";
    public static final String BRADABEX_PROPERTY_KEY_RESERVATION_INFO = "RESERVATION_INFO";
    public static final String BRADABEX_PROPERTY_KEY_DID_REBOOT_WIFI_NOT_ON = "DID_REBOOT_WIFI_NOT_ON";
    public static final String BRADABEX_PROPERTY_KEY_INSTALLED_PACKAGES = "INSTALLED_PACKAGES";
    public static final String BRADABEX_PROPERTY_KEY_SETUP_WIZARD_IS_RUNNING = "SETUP_WIZARD_IS_RUNNING";
    public static final String BRADABEX_PROPERTY_KEY_SETTINGS_INIT = "SETTINGS_INIT";
    public static final String BRADABEX_PROPERTY_KEY_LAST_COMMUNICATION_WITH_BACKEND = "LAST_COMMUNICATION_WITH_BACKEND";
    public static final String BRADABEX_PROPERTY_KEY_LAST_CONNECTIVITY_CHANGE_DISCONNECTED = "LAST_CONNECTIVITY_CHANGE_DISCONNECTED";
    public static final String BRADABEX_PROPERTY_KEY_UPDATE_CONFIG_RUNNING = "UPDATE_CONFIG_RUNNING";
    /**
     * This network-config key also lacks the NC_ prefix and stores as "IS_HIDDEN_SSID", the same
     * exception as the connection-type key above.
     */
    public static final String BRADABEX_PROPERTY_KEY_NETWORK_CONFIG_IS_HIDDEN_SSID = "IS_HIDDEN_SSID";
    public static final String BRADABEX_PROPERTY_KEY_MEDIA_SHARE_IS_RUNNING = "MEDIA_SHARE_IS_RUNNING";
    public static final String BRADABEX_PROPERTY_KEY_DEFAULT_SYSTEM_LOCALE = "DEFAULT_SYSTEM_LOCALE";
    public static final String BRADABEX_PROPERTY_KEY_GA_PROPERTY_ID = "GA_PROPERTY_ID";
    public static final String BRADABEX_PROPERTY_KEY_TV_TYPE = "TV_TYPE";
    public static final String BRADABEX_PROPERTY_KEY_TV_ANTENNA = "TV_ANTENNA";
    public static final String BRADABEX_PROPERTY_KEY_TV_CABLE = "TV_CABLE";
    public static final String BRADABEX_PROPERTY_KEY_TV_INPUT = "TV_INPUT";
    /**
     * The access-point keys use their own AP_ prefix, kept apart from the NC_ network-config keys
     * even though both sets hold an SSID, a password and an encryption type.
     */
    public static final String BRADABEX_PROPERTY_KEY_ACCESS_POINT_CONFIG_SSID = "AP_SSID";
    public static final String BRADABEX_PROPERTY_KEY_ACCESS_POINT_CONFIG_PASSWORD = "AP_PASSWORD";
    public static final String BRADABEX_PROPERTY_KEY_ACCESS_POINT_CONFIG_ENCRYPTION_TYPE = "AP_ENCRYPTION_TYPE";
    public static final String BRADABEX_PROPERTY_KEY_SHOULD_CLOSE_GENERAL_SETTINGS = "SHOULD_CLOSE_GENERAL_SETTINGS";

    ////////////////////////////
    // BRADABEX PROPERTY DEFAULT VALUES /////////////
    ////////////////////////////

    public static final String BRADABEX_PROPERTY_VALUE_BASE_DIR = "";
    public static final String BRADABEX_PROPERTY_VALUE_EXT_BASE_DIR = "";
    public static final String BRADABEX_PROPERTY_VALUE_CLOUD_URL = "https://api.vendor.example/";
    /**
     * Held as the string "60000" rather than a number, so any caller needing the numeric value
     * must convert it.
     */
    public static final String BRADABEX_PROPERTY_VALUE_LEAN_CLIENT_INTERVAL = "60000";
    public static final String BRADABEX_PROPERTY_VALUE_DEFAULT_LONGITUDE = "";
    public static final String BRADABEX_PROPERTY_VALUE_DEFAULT_LATITUDE = "";
    public static final String BRADABEX_PROPERTY_VALUE_BID = "0";
    public static final String BRADABEX_PROPERTY_VALUE_CID = "0";
    public static final String BRADABEX_PROPERTY_VALUE_RID = "0";
    public static final String BRADABEX_PROPERTY_VALUE_SID = "0";
    public static final String BRADABEX_PROPERTY_VALUE_UID = "0";
    public static final String BRADABEX_PROPERTY_VALUE_REBOOT_ON_BRADABEX_PING = "0";
    public static final String BRADABEX_PROPERTY_VALUE_STB_NAME = "";
    public static final String BRADABEX_PROPERTY_VALUE_USER_NAME = "service@vendor.example";
    public static final String BRADABEX_PROPERTY_VALUE_USER_PASSWORD = "PASSWORD_PLACEHOLDER";
    public static final String BRADABEX_PROPERTY_VALUE_WIFI_MAC = "";
    public static final String BRADABEX_PROPERTY_VALUE_LAN_MAC = "";
    public static final String BRADABEX_PROPERTY_VALUE_GCM_REGISTRATION_ID = "";
    public static final String BRADABEX_PROPERTY_VALUE_DVBT_AUDIO_DELAY = "";
    public static final String BRADABEX_PROPERTY_VALUE_DVB_FREQUENCY = "";
    public static final String BRADABEX_PROPERTY_VALUE_DVB_BANDWIDTH = "";
    public static final String BRADABEX_PROPERTY_VALUE_REGID = "";
    public static final String BRADABEX_PROPERTY_VALUE_NETWORK_CONFIG_SSID = "";
    public static final String BRADABEX_PROPERTY_VALUE_NETWORK_CONFIG_PASSWORD = "";
    public static final String BRADABEX_PROPERTY_VALUE_NETWORK_CONFIG_STATIC_IP = "";
    /**
     * This flag defaults to an empty string rather than "0" or "false", which adds a third flag
     * format beside REBOOT_ON_BRADABEX_PING's "0" and SETTINGS_INIT's "false".
     */
    public static final String BRADABEX_PROPERTY_VALUE_NETWORK_CONFIG_IS_STATIC = "";
    public static final String BRADABEX_PROPERTY_VALUE_NETWORK_CONFIG_STATIC_GATEWAY = "";
    public static final String BRADABEX_PROPERTY_VALUE_NETWORK_CONFIG_STATIC_DNS1 = "";
    public static final String BRADABEX_PROPERTY_VALUE_NETWORK_CONFIG_STATIC_DNS2 = "";
    public static final String BRADABEX_PROPERTY_VALUE_NETWORK_CONFIG_STATIC_NETMASK = "";
    public static final String BRADABEX_PROPERTY_VALUE_NETWORK_CONFIG_ENCRYPTION_TYPE = "";
    public static final String BRADABEX_PROPERTY_VALUE_NETWORK_CONFIG_PRIORITY = "";
    public static final String BRADABEX_PROPERTY_VALUE_NETWORK_CONFIG_CONNECTION_TYPE = "";
    public static final String BRADABEX_PROPERTY_VALUE_HOTEL_INFO = "";
    public static final String BRADABEX_PROPERTY_VALUE_RESERVATION_INFO = "";
    public static final String BRADABEX_PROPERTY_VALUE_DID_REBOOT_WIFI_NOT_ON = "0";
    public static final String BRADABEX_PROPERTY_VALUE_INSTALLED_PACKAGES = "";
    public static final String BRADABEX_PROPERTY_VALUE_SETUP_WIZARD_IS_RUNNING = "";
    /**
     * String.valueOf(false) yields "false", so this flag is stored as "true"/"false". Flags such
     * as REBOOT_ON_BRADABEX_PING and DID_REBOOT_WIFI_NOT_ON default to "0" instead, so each flag must
     * be compared in its own format.
     */
    public static final String BRADABEX_PROPERTY_VALUE_SETTINGS_INIT = String.valueOf(false);
    public static final String BRADABEX_PROPERTY_VALUE_LAST_CONNECTIVITY_CHANGE_DISCONNECTED = "";
    public static final String BRADABEX_PROPERTY_VALUE_UPDATE_CONFIG_RUNNING = "";
    public static final String BRADABEX_PROPERTY_VALUE_NETWORK_CONFIG_IS_HIDDEN_SSID = "";
    public static final String BRADABEX_PROPERTY_VALUE_MEDIA_SHARE_IS_RUNNING = "";
    /**
     * Written in language_COUNTRY form with an underscore, which matches what
     * java.util.Locale.toString returns for language "en" and country "US".
     */
    public static final String BRADABEX_PROPERTY_VALUE_DEFAULT_SYSTEM_LOCALE = "en_US";
    public static final String BRADABEX_PROPERTY_VALUE_GA_PROPERTY_ID = "GA_PROPERTY_ID_PLACEHOLDER";
    public static final String BRADABEX_PROPERTY_VALUE_TV_TYPE = "";
    public static final String BRADABEX_PROPERTY_VALUE_TV_ANTENNA = "";
    public static final String BRADABEX_PROPERTY_VALUE_TV_CABLE = "";
    public static final String BRADABEX_PROPERTY_VALUE_TV_INPUT = "";
    public static final String BRADABEX_PROPERTY_VALUE_ACCESS_POINT_CONFIG_SSID = "";
    public static final String BRADABEX_PROPERTY_VALUE_ACCESS_POINT_CONFIG_PASSWORD = "";
    public static final String BRADABEX_PROPERTY_VALUE_ACCESS_POINT_CONFIG_ENCRYPTION_TYPE = "";
    public static final String BRADABEX_PROPERTY_VALUE_SHOULD_CLOSE_GENERAL_SETTINGS = "";


    ////////////////////////////
    // BRADABEX Authorities /////////////
    ////////////////////////////
    public static final String BRADABEX_PROPERTY_AUTHORITY = "app.content_provider.tviiii.providers.BradabexPropertiesContentProvider";

    /**
     * Two distinct integer codes, 1 and 2. Any code that maps them to request kinds depends on
     * them differing, and giving both the same value would merge the two cases.
     */
    public static final int BRADABEX_AUTHORITY_PROPERTY = 1;
    public static final int BRADABEX_AUTHORITY_PROPERTY_KEY = 2;

    ////////////////////////////
    // BRADABEX PROPERTY TABLE FIELDS /////////////
    ////////////////////////////
    private int id;
    /**
     * setKey accepts any string, including null, without checking it against the key constants
     * above, and lookups match on the exact string.
     */
    private String key;
    private String value;

    /**
     * Leaves id at 0 and key and value at null, so callers fill the fields through the setters, in
     * any order, before the bean is useful.
     */
    public BradabexProperty() {
    }


    /**
     * Stores the id as given, with no check for negative or duplicate values.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getId(){
        return id;
    }

    /**
     * Replaces the key without checking it, so a typo here produces a bean whose key matches none
     * of the constants above.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Replaces the value with no parsing or checking. A numeric or flag value must already be in
     * the string form its readers expect, such as "0" for the ping-reboot flag or "false" for
     * SETTINGS_INIT.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns null for a bean whose value was never set, not the default constant for its key, so
     * a caller that wants the default must apply it itself.
     */
    public String getValue() {
        return value;
    }
}
