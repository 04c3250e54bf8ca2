package com.example.hotopentv.interfaces;

import org.json.JSONObject;

/**
 * Result of a HotOpenTV call, delivered on the main thread: the request's message code with the
 * MESSAGE object of the answer, or with an error text.
 */
public interface OpenTVCallback {
    void onSuccess(String code, JSONObject response);

    void onFailed(String code, String message);
}
