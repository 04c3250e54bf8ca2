/*
 * Holds setup values as nineteen text fields with paired getters and setters and no logic of its
 * own. The no-argument constructor starts every field as an empty string, while the full
 * constructor and the setters store whatever they are given, null included. Nothing is parsed or
 * validated, so flag and numeric values such as NC_IS_STATIC or DVB_FREQ stay raw strings for
 * callers to interpret.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

public class SetupSettings {

    /**
     * The AP_ fields and the NC_ fields each carry their own SSID, password and encryption type,
     * so the two sets can hold different values.
     */
    private String AP_ENCRYPTION_TYPE;
    private String AP_PASSWORD;
    private String AP_SSID;
    private String NETWORK_CONNECTION_TYPE;
    private String BID;
    private String CID;
    private String CLOUD_URL;
    private String NC_ENCRYPTION_TYPE;
    /**
     * Kept as text rather than boolean, so "true", "1" or "" are all stored as given, and readers
     * decide how to interpret it.
     */
    private String NC_IS_STATIC;
    private String NC_PASSWORD;
    private String NC_SSID;
    /**
     * The static DNS, gateway, IP and netmask values are plain strings, and no address format is
     * checked here.
     */
    private String NC_STATIC_DNS1;
    private String NC_STATIC_DNS2;
    private String NC_STATIC_GATEWAY;
    private String NC_STATIC_IP;
    private String NC_STATIC_NETMASK;
    private String TECH_CODE;
    /**
     * DVB_FREQ and DVB_BAND are text too, so a frequency such as "474000" is neither converted nor
     * range-checked.
     */
    private String DVB_FREQ;
    private String DVB_BAND;

    /**
     * Empty strings rather than null, so a fresh instance can be read and concatenated without
     * null checks.
     */
    public SetupSettings() {
        AP_ENCRYPTION_TYPE = "";
        AP_PASSWORD = "";
        AP_SSID = "";
        NETWORK_CONNECTION_TYPE = "";
        BID = "";
        CID = "";
        CLOUD_URL = "";
        NC_ENCRYPTION_TYPE = "";
        NC_IS_STATIC = "";
        NC_PASSWORD = "";
        NC_SSID = "";
        NC_STATIC_DNS1 = "";
        NC_STATIC_DNS2 = "";
        NC_STATIC_GATEWAY = "";
        NC_STATIC_IP = "";
        NC_STATIC_NETMASK = "";
        TECH_CODE = "";
        DVB_FREQ = "";
        DVB_BAND = "";
    }

    /**
     * Arguments are positional and all Strings, so swapping two of them still compiles; callers
     * must pass them in exactly this order to land in the intended fields.
     */
    public SetupSettings(String AP_ENCRYPTION_TYPE, String AP_PASSWORD, String AP_SSID,
                         String NETWORK_CONNECTION_TYPE, String BID, String CID,
                         String CLOUD_URL, String NC_ENCRYPTION_TYPE, String NC_IS_STATIC,
                         String NC_PASSWORD, String NC_SSID, String NC_STATIC_DNS1,
                         String NC_STATIC_DNS2, String NC_STATIC_GATEWAY,
                         String NC_STATIC_IP, String NC_STATIC_NETMASK,
                         String TECH_CODE, String DVB_FREQ, String DVB_BAND) {

        this.AP_ENCRYPTION_TYPE = AP_ENCRYPTION_TYPE;
        this.AP_PASSWORD = AP_PASSWORD;
        this.AP_SSID = AP_SSID;
        this.NETWORK_CONNECTION_TYPE = NETWORK_CONNECTION_TYPE;
        this.BID = BID;
        this.CID = CID;
        this.CLOUD_URL = CLOUD_URL;
        this.NC_ENCRYPTION_TYPE = NC_ENCRYPTION_TYPE;
        this.NC_IS_STATIC = NC_IS_STATIC;
        this.NC_PASSWORD = NC_PASSWORD;
        this.NC_SSID = NC_SSID;
        this.NC_STATIC_DNS1 = NC_STATIC_DNS1;
        this.NC_STATIC_DNS2 = NC_STATIC_DNS2;
        this.NC_STATIC_GATEWAY = NC_STATIC_GATEWAY;
        this.NC_STATIC_IP = NC_STATIC_IP;
        this.NC_STATIC_NETMASK = NC_STATIC_NETMASK;
        this.TECH_CODE = TECH_CODE;
        this.DVB_FREQ = DVB_FREQ;
        this.DVB_BAND = DVB_BAND;
    }

    /**
     * Accessors pass values through unchanged, with no trimming, defaulting or conversion.
     */
    public String getAP_ENCRYPTION_TYPE() {
        return AP_ENCRYPTION_TYPE;
    }

    public void setAP_ENCRYPTION_TYPE(String AP_ENCRYPTION_TYPE) {
        this.AP_ENCRYPTION_TYPE = AP_ENCRYPTION_TYPE;
    }

    public String getAP_PASSWORD() {
        return AP_PASSWORD;
    }

    public void setAP_PASSWORD(String AP_PASSWORD) {
        this.AP_PASSWORD = AP_PASSWORD;
    }

    public String getAP_SSID() {
        return AP_SSID;
    }

    public void setAP_SSID(String AP_SSID) {
        this.AP_SSID = AP_SSID;
    }

    public String getNETWORK_CONNECTION_TYPE() {
        return NETWORK_CONNECTION_TYPE;
    }

    public void setNETWORK_CONNECTION_TYPE(String NETWORK_CONNECTION_TYPE) {
        this.NETWORK_CONNECTION_TYPE = NETWORK_CONNECTION_TYPE;
    }

    public String getBID() {
        return BID;
    }

    public void setBID(String BID) {
        this.BID = BID;
    }

    public String getCID() {
        return CID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public String getCLOUD_URL() {
        return CLOUD_URL;
    }

    public void setCLOUD_URL(String CLOUD_URL) {
        this.CLOUD_URL = CLOUD_URL;
    }

    public String getNC_ENCRYPTION_TYPE() {
        return NC_ENCRYPTION_TYPE;
    }

    public void setNC_ENCRYPTION_TYPE(String NC_ENCRYPTION_TYPE) {
        this.NC_ENCRYPTION_TYPE = NC_ENCRYPTION_TYPE;
    }

    /**
     * Named with the is prefix but returns String; JavaBeans-style introspection treats is-getters
     * only as boolean properties, so such tools won't pair this with setNC_IS_STATIC.
     */
    public String isNC_IS_STATIC() {
        return NC_IS_STATIC;
    }

    public void setNC_IS_STATIC(String NC_IS_STATIC) {
        this.NC_IS_STATIC = NC_IS_STATIC;
    }

    public String getNC_PASSWORD() {
        return NC_PASSWORD;
    }

    public void setNC_PASSWORD(String NC_PASSWORD) {
        this.NC_PASSWORD = NC_PASSWORD;
    }

    public String getNC_SSID() {
        return NC_SSID;
    }

    public void setNC_SSID(String NC_SSID) {
        this.NC_SSID = NC_SSID;
    }

    public String getNC_STATIC_DNS1() {
        return NC_STATIC_DNS1;
    }

    public void setNC_STATIC_DNS1(String NC_STATIC_DNS1) {
        this.NC_STATIC_DNS1 = NC_STATIC_DNS1;
    }

    public String getNC_STATIC_DNS2() {
        return NC_STATIC_DNS2;
    }

    public void setNC_STATIC_DNS2(String NC_STATIC_DNS2) {
        this.NC_STATIC_DNS2 = NC_STATIC_DNS2;
    }

    public String getNC_STATIC_GATEWAY() {
        return NC_STATIC_GATEWAY;
    }

    public void setNC_STATIC_GATEWAY(String NC_STATIC_GATEWAY) {
        this.NC_STATIC_GATEWAY = NC_STATIC_GATEWAY;
    }

    public String getNC_STATIC_IP() {
        return NC_STATIC_IP;
    }

    public void setNC_STATIC_IP(String NC_STATIC_IP) {
        this.NC_STATIC_IP = NC_STATIC_IP;
    }

    public String getNC_STATIC_NETMASK() {
        return NC_STATIC_NETMASK;
    }

    public void setNC_STATIC_NETMASK(String NC_STATIC_NETMASK) {
        this.NC_STATIC_NETMASK = NC_STATIC_NETMASK;
    }

    public String getTECH_CODE() {
        return TECH_CODE;
    }

    public void setTECH_CODE(String TECH_CODE) {
        this.TECH_CODE = TECH_CODE;
    }

    public String getDVB_FREQ() {
        return DVB_FREQ;
    }

    public void setDVB_FREQ(String DVB_FREQ) {
        this.DVB_FREQ = DVB_FREQ;
    }

    public String getDVB_BAND() {
        return DVB_BAND;
    }

    public void setDVB_BAND(String DVB_BAND) {
        this.DVB_BAND = DVB_BAND;
    }
}
