package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

/**
 * One extra of a JsonIntent: its key, its value as text and the type to convert the value to.
 */
public class JsonIntentExtra {
    private String type;
    private String key;
    private String value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
