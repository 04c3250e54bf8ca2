package com.bradabex.viggoandroidtvlauncher.smart_manager.parser;

import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a configuration item's intent data, the same JSON the push messages carry:
 * {"actions":[{"action":"a.b.C","keys":[{"key":"k","value":"v"}]}]}. Each action becomes an
 * Intent with its keys as string extras.
 */
public class IntentDataParser {

    private static final String TAG = IntentDataParser.class.getSimpleName();

    /**
     * Null when the data is not such JSON.
     */
    public static List<Intent> parseIntentData(String intentData) {
        try {
            JSONArray actions = new JSONObject(intentData).getJSONArray("actions");
            List<Intent> intents = new ArrayList<>();
            for (int i = 0; i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                Intent intent = new Intent(action.getString("action"));
                JSONArray keys = action.optJSONArray("keys");
                if (keys != null) {
                    for (int j = 0; j < keys.length(); j++) {
                        JSONObject key = keys.getJSONObject(j);
                        intent.putExtra(key.getString("key"), key.getString("value"));
                    }
                }
                intents.add(intent);
            }
            return intents;
        } catch (JSONException e) {
            Log.e(TAG, "Can't parse intent data : " + e.getMessage());
            return null;
        }
    }
}
