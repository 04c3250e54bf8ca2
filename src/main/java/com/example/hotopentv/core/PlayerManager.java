/*
 * Fetches channel lists, stream manifests and 24-hour programme guides from the channel API, and
 * builds DRM license callbacks for ExoPlayer. Each request method resets the shared state, calls
 * the API, treats a null reply as an error and returns the BaseSession envelope. ensureSession
 * reads storage only while session is null, but reset clears session at the start of every request
 * method.
 */
package com.example.hotopentv.core;

import android.content.Context;

import com.example.hotopentv.api.ChannelApi;
import com.example.hotopentv.api.HotClient;
import com.example.hotopentv.drm.DrmLicenseCallback;
import com.example.hotopentv.model.ClientDetails;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs player actions in the server.
 */
public class PlayerManager extends BaseSession {

    private ChannelApi channelApi;

    public PlayerManager(Context context, ErrorMessageResolver errorResolver) {
        this.context = context;
        this.errorResolver = errorResolver;
        this.channelApi = HotClient.getInstance();
    }

    private JSONObject fetchChannels() {
        JSONObject response = this.channelApi.getChannels();
        if (response == null )
            this.errorMessage = this.errorResolver.messageFor(null);
        return  response;
    }

    private ClientDetails ensureSession(){
        if(this.session == null)
            this.session = TokenStorage.loadSession(this.context);
        return this.session;
    }

    /**
     * Returns null when no session can be loaded or its token is empty.
     */
    public MediaDrmCallback createDrmCallback(HttpDataSource.Factory factory){
        this.session = ensureSession();
        MediaDrmCallback drmCallback = null;
        if(this.session != null && !this.session.getToken().isEmpty()) drmCallback = new DrmLicenseCallback(factory, this.session.getToken());
        return drmCallback;
    }

    public JSONObject channelList() throws JSONException {
        this.reset();
        JSONObject response = this.fetchChannels();
        return buildResponse(response, null);
    }

    /**
     * A missing token skips the manifest call and sets the default error. The event is logged only
     * when a manifest reply arrived, because logEvent ignores null.
     */
    public JSONObject streamUrl(String homeId, String channelId) throws JSONException {
        this.reset();
        JSONObject response = null;
        this.session = ensureSession();
        if(this.session != null && !this.session.getToken().isEmpty()) {
            response = this.channelApi.getManifest(channelId, this.session.getToken());
            if(response == null) this.errorMessage = this.errorResolver.messageFor(null);
        }
        else this.errorMessage = this.errorResolver.messageFor(null);
        logEvent(channelApi, homeId, response,"3","Start stream");
        return buildResponse(response, null);
    }

    public JSONObject programList(String zip, ArrayList<String> channelIds, int maximumLength) throws JSONException {
        this.reset();
        String query = getQuery(zip, channelIds);
        JSONObject response = queryResponse(query, maximumLength);
        return buildResponse(response, null);
    }

    /**
     * Builds a filter for programmes that overlap the next 24 hours, in epoch seconds: they must
     * end at or after now and start at or before now plus 24 hours. Ids are quoted and
     * comma-joined, so ids a and b become "a","b".
     */
    private String getQuery(String zip, ArrayList<String> channelIds){
        StringBuilder filteredIds = new StringBuilder();
        for (String channelId: channelIds) {
            if(channelId.equals(channelIds.get(channelIds.size()-1))) filteredIds.append("\"").append(channelId).append("\"");
            else filteredIds.append("\"").append(channelId).append("\"").append(",");
        }
        String query = "{\"locale\":\"####\",\"serviceRef\":{\"$in\":[@@@@]}, \"period.end\":{\"$gte\":$$$$},\"period.start\":{\"$lte\":&&&&}}";
        query = query.replace("####",zip).replace("@@@@", filteredIds.toString());
        Calendar calendar = Calendar.getInstance();
        long init = TimeUnit.MILLISECONDS.toSeconds(calendar.getTime().getTime());
        // Calendar.HOUR adds elapsed time, so end is 86400 seconds after init.
        calendar.add(Calendar.HOUR, 24); //24 hours after current date&time
        long end = TimeUnit.MILLISECONDS.toSeconds(calendar.getTime().getTime());
        query = query.replace("$$$$", String.valueOf(init)).replace("&&&&", String.valueOf(end));
        return query;
    }

    /**
     * maximumLength goes to the API unchanged; here only a null reply counts as a failure.
     */
    private JSONObject queryResponse(String filter, int maximumLength) {
        JSONObject response = this.channelApi.getProgrammes(filter, maximumLength);
        if(response == null ) this.errorMessage = this.errorResolver.messageFor(null);
        return response;
    }
}
