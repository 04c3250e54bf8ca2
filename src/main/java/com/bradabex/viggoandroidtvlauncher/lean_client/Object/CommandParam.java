/*
 * Mutable key/value pair attached to a Command, plus the key names that commands look up
 * case-insensitively through Command.getCommandParam.
 */
package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

public class CommandParam
{
    private String key;
    private String value;

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Keys for file, locale, source, retry and package parameters used by the file, package and
     * install commands.
     */
    public final static String APK_FILENAME = "APK_FILENAME";
    public final static String DST_FILENAME = "DST_FILENAME";
    public final static String LCL_NAME = "LCL_NAME";
    public final static String SRC_URI = "SRC_URI";
    public final static String MAX_RETRIES_COMMAND ="MAX_RETRIES";
    public final static String PKG_NAME = "PKG_NAME";

    /**
     * Keys used to describe a property update or an intent with its action and extras.
     */
    public final static String KEY = "KEY";
    public final static String VALUE = "VALUE";
    public final static String ACTION_NAME = "ACTION_NAME";
    public final static String ACTION_TYPE= "ACTION_TYPE";
    public final static String EXTRA = "EXTRA";
    public final static String EXTRA_KEY= "EXTRA_KEY";
    public final static String EXTRA_TYPE= "EXTRA_TYPE";
    public final static String EXTRA_VALUE= "EXTRA_VALUE";

    /**
     * Key for extras supplied together as one JSON string.
     */
    public final static String JSON_EXTRAS = "JSON_EXTRAS";
}
