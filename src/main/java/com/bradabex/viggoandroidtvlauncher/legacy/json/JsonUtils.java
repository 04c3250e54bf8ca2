/*
 * Serializes any object to a JSON string with a new Jackson ObjectMapper on each call.
 */
package com.bradabex.viggoandroidtvlauncher.legacy.json;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON utility methods
 */
public class JsonUtils {
    private static final String TAG = JsonUtils.class.getSimpleName();

    public static String toJsonString(Object data) {
        String jsonString = "";
        try {
            ObjectMapper mapper = new ObjectMapper();
            jsonString = mapper.writeValueAsString(data);
        } catch (Exception e){
            Log.e(TAG, "toJsonString failed:", e);
            // Null signals failure, and the empty initial value is never returned because a
            // successful write overwrites it.
            return null;
        }
        return jsonString;
    }
}
