/*
 * Fetches channels, a channel's manifest and programmes as JSON, and inherits event logging.
 */
package com.example.hotopentv.api;

import org.json.JSONObject;

public interface ChannelApi extends EventLogger {
    JSONObject getChannels();

    JSONObject getManifest(String channelID, String clientToken);

    JSONObject getProgrammes(String filter, int limit);
}
