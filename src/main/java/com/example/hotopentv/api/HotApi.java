/*
 * Device registration, token retrieval and media-player renaming calls, each answering with parsed
 * JSON, plus inherited event logging.
 */
package com.example.hotopentv.api;

import org.json.JSONObject;

public interface HotApi extends EventLogger {
    JSONObject registerDevice(String arg0, String arg1);

    JSONObject registerDeviceAndGetToken(String arg0, String arg1, String token);

    JSONObject updateMpName(String arg0, String arg1, String token);
}
