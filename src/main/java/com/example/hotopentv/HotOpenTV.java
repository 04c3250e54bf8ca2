package com.example.hotopentv;

import android.content.Context;
import android.os.Handler;

import com.example.hotopentv.api.TaskRunner;
import com.example.hotopentv.core.ErrorMessageResolver;
import com.example.hotopentv.core.LoginManager;
import com.example.hotopentv.core.PlayerManager;
import com.example.hotopentv.interfaces.OpenTVCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a facade class that communicates with the specific API experiences
 */
public class HotOpenTV {

    /**
     * Stateful across calls: each manager call resets it first, and all work runs on the shared
     * TaskRunner executor.
     */
    private PlayerManager playerManager;

    private LoginManager loginManager;

    /**
     * One resolver is shared by both managers and the fallback paths below, so every path gives
     * the same generic failure text.
     */
    private ErrorMessageResolver errorManager = new ErrorMessageResolver();

    /**
     * Bound to the main looper so every listener callback reaches the client on the UI thread,
     * whatever thread did the work.
     */
    private Handler mainHandler;

    /**
     * Initialize the library facade class
     * @param context application context
     */
    public HotOpenTV(Context context) {
        this.loginManager = new LoginManager(context, errorManager);
        this.playerManager = new PlayerManager(context, errorManager);
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Login the current user.
     * Note: the call is async.
     * @param homeId household id
     * @param pin login pin
     * @param listener this is our listener, it returns the response
     */
    public void login(String homeId, String pin, final OpenTVCallback listener) {
        // Runs on the shared TaskRunner executor; the result comes back through mainHandler under
        // code "1".
        TaskRunner.getInstance().getExecutor().execute(() -> retryLogin(homeId, pin, listener));
    }

    /**
     * Login again the current user but using the saved session.
     * Note: the call is async.
     * @param homeId household id
     * @param presentationLocation presentation location key (eg. es-ES)
     * @param mpid stored mpid
     * @param listener this is our listener, it returns the response
     */
    public void silentLogin(String homeId, String presentationLocation, String mpid, final OpenTVCallback listener) {
        // Restores the stored session; the result comes back under code "2".
        TaskRunner.getInstance().getExecutor().execute(() -> retrySilentLogin(homeId, listener));
    }

    /**
     * Get a list of channels
     * Note: the call is async.
     * @param homeId household id
     * @param presentationLocation presentation location key (eg. es-ES)
     * @param listener this is our listener, it returns the response
     */
    public void getChannelList(String homeId, String presentationLocation, final OpenTVCallback listener) {
        // Refreshes the session first when the stored token has expired; the result comes back
        // under code "7".
        TaskRunner.getInstance().getExecutor().execute(() -> retryChannelList(homeId, listener));
    }

    /**
     * Get the program guide for the next 24 hours
     * Note: the call is async.
     * @param homeId household id
     * @param presentationLocation presentation location key (eg. es-ES)
     * @param zip localization key (eg. es-ES)
     * @param channelIds list of channel ids
     * @param maximumLength limit passed to the programme request
     * @param listener this is our listener, it returns the response
     */
    public void getProgramList(String homeId, String presentationLocation, String zip, ArrayList<String> channelIds, int maximumLength, final OpenTVCallback listener) {
        // Same token check as the channel list; the result comes back under code "8".
        TaskRunner.getInstance().getExecutor().execute(() -> retryProgramList(homeId, zip, channelIds, maximumLength, listener));
    }

    /**
     * Get the stream url for a channel
     * Note: the call is async.
     * @param homeId household id
     * @param presentationLocation presentation location key (eg. es-ES)
     * @param channelId the channel to return the url stream
     * @param listener this is our listener, it returns the response
     */
    public void getStreamURL(String homeId, String presentationLocation, String channelId, final OpenTVCallback listener) {
        // Same token check as the channel list; the result comes back under code "3".
        TaskRunner.getInstance().getExecutor().execute(() -> retryStreamUrl(homeId, channelId, listener));
    }

    /**
     * Returns a DRM callback for ExoPlayer that uses the stored session token
     * @param factory the factory that will be used to create HTTP data sources
     * @return the player drm callback object, or null when there is no stored session
     */
    public MediaDrmCallback getExoPlayerHttpMediaDrmCallback(HttpDataSource.Factory factory){
        // Runs on the caller's thread and may read the encrypted store synchronously.
        return playerManager.createDrmCallback(factory);
    }


    /**
     * Shuts down the shared task runner
     */
    public void shutDown() {
        // The runner is a singleton, so this stops the work queued by every HotOpenTV instance,
        // not just this one; calls after it run on a new runner.
        TaskRunner.getInstance().shutDown();
    }

    /************************ PRIVATE AREA ************************/
    private void retryLogin(String homeId, String pin, final OpenTVCallback listener) {
        makeLogin(homeId, pin, listener);
    }

    private void retrySilentLogin(String homeId, final OpenTVCallback listener) {
        makeSilentLogin(homeId, listener);
    }

    private void retryChannelList(String homeId, final OpenTVCallback listener) {
        getChannels(homeId, listener);
    }

    private void retryProgramList(String homeId, String zip, ArrayList<String> channelIds, int maximumLength, final OpenTVCallback listener) {
        getPrograms(homeId, zip, channelIds, maximumLength, listener);
    }

    private void retryStreamUrl(String homeId, String channelId, final OpenTVCallback listener) {
        getUniqueURL(homeId,channelId, listener);
    }

    private void getUniqueURL(String homeId, String channelId, final OpenTVCallback listener) {
        try {
            // The stream request is made only when the token is still valid or a silent login
            // returns CODE "0".
            if(isTokenExpired()){
                JSONObject response = this.loginManager.silentLogin(homeId);
                // No server answer at all: code "3" with the generic message.
                if (response == null) mainHandler.post(() -> reportStreamUrlFailure(listener));
                else {
                    if(isResultOK(response)){
                        makeStreamUrlCall(homeId, channelId, listener);
                    }
                    else sendErrorMessageToClient(listener, "3", response);
                }
            }
            else makeStreamUrlCall(homeId, channelId, listener);

        } catch (JSONException e) {
            // Covers JSON errors from both the silent login and the stream request; both are
            // reported under code "3".
            sendExceptionErrorMessageToClient(listener, "3", e);
        }
    }

    private void reportStreamUrlFailure(OpenTVCallback listener) {
        listener.onFailed("3", errorManager.messageFor(null));
    }

    /**
     * A missing CODE reads as "", so any response without it counts as a failure.
     */
    private boolean isResultOK(JSONObject response) {
        return response.optString("CODE").equals("0");
    }

    private boolean isTokenExpired() {
        return this.loginManager.isTokenExpired();
    }

    private void getChannels(String homeId, final OpenTVCallback listener) {
        try {
            if(isTokenExpired()){
                JSONObject response = this.loginManager.silentLogin(homeId);
                // No server answer at all: code "7" with an empty message.
                if (response == null) mainHandler.post(() -> reportChannelFailure(listener));
                else {
                    if(isResultOK(response)){
                        makeChannelListCall(listener);
                    }
                    else sendErrorMessageToClient(listener, "7", response);
                }
            }
            else makeChannelListCall(listener);

        } catch (JSONException e) {
            sendExceptionErrorMessageToClient(listener, "7", e);
        }
    }

    private void getPrograms(String homeId, String zip, ArrayList<String> channelIds, int maximumLength, final OpenTVCallback listener) {
        try {
            if(isTokenExpired()){
                JSONObject response = this.loginManager.silentLogin(homeId);
                // No server answer at all: code "8" with an empty message.
                if (response == null) mainHandler.post(() -> reportProgramFailure(listener));
                else {
                    if(isResultOK(response)){
                        makeProgramListCall(zip, channelIds, maximumLength, listener);
                    }
                    else sendErrorMessageToClient(listener, "8", response);
                }
            }
            else makeProgramListCall(zip, channelIds, maximumLength, listener);

        } catch (JSONException e) {
            sendExceptionErrorMessageToClient(listener, "8", e);
        }
    }

    private static void reportProgramFailure(OpenTVCallback listener) {
        listener.onFailed("8", "");
    }

    private static void reportChannelFailure(OpenTVCallback listener) {
        listener.onFailed("7", "");
    }

    private void makeLogin(String homeId, String pin, final OpenTVCallback listener) {
        try {
            JSONObject response = this.loginManager.login(homeId, pin);
            // A null response becomes the generic failure message in deliverResponse.
            sendResponseToClient(listener, "1", response);
        } catch (JSONException e) {
            sendExceptionErrorMessageToClient(listener, "1", e);
        }
    }

    private void makeChannelListCall(OpenTVCallback listener) throws JSONException {
        JSONObject response = this.playerManager.channelList();
        sendResponseToClient(listener, "7", response);
    }

    private void makeProgramListCall(String zip, ArrayList<String> channelIds, int maximumLength, OpenTVCallback listener) throws JSONException {
        JSONObject response = this.playerManager.programList(zip, channelIds, maximumLength);
        sendResponseToClient(listener, "8", response);
    }

    private void makeSilentLogin(String homeId, final OpenTVCallback listener) {
        try {
            JSONObject response = this.loginManager.silentLogin(homeId);
            sendResponseToClient(listener, "2", response);
        } catch (JSONException e) {
            sendExceptionErrorMessageToClient(listener, "2", e);
        }
    }

    private void makeStreamUrlCall(String homeId, String channelId, final OpenTVCallback listener) throws JSONException {
        JSONObject response = this.playerManager.streamUrl(homeId, channelId);
        sendResponseToClient(listener, "3", response);
    }

    /**
     * All client callbacks go through mainHandler.post, so listener methods never run on the
     * executor thread.
     */
    private void sendExceptionErrorMessageToClient(OpenTVCallback listener, String messageCode, Exception e) {
        mainHandler.post(() -> deliverException(messageCode, listener, e));
    }

    private void sendErrorMessageToClient(OpenTVCallback listener, String messageCode, JSONObject response) {
        mainHandler.post(() -> deliverErrorResponse(response, listener, messageCode));
    }

    /**
     * Calls the listener directly, so it must run on the main thread; only the posted deliver
     * methods call it.
     */
    private void sendFailedMessageToClient(String messageCode, OpenTVCallback listener) {
        listener.onFailed(messageCode, this.errorManager.messageFor(null));
    }

    private void sendResponseToClient(OpenTVCallback listener, String messageCode, JSONObject response) {
        mainHandler.post(() -> deliverResponse(response, messageCode, listener));
    }

    /**
     * Runs on the main thread. CODE "0" passes MESSAGE to onSuccess, which may be null when
     * absent; anything else is posted again as an error.
     */
    private void deliverResponse(JSONObject response, String returnMessageCode, OpenTVCallback listener) {
        if(response == null) {
            sendFailedMessageToClient(returnMessageCode, listener);
        } else {
            JSONObject jsonObject = response.optJSONObject("MESSAGE");
            if (isResultOK(response)) {
                listener.onSuccess(returnMessageCode, jsonObject);
            } else {
                sendErrorMessageToClient(listener, returnMessageCode, response);
            }
        }
    }

    private void deliverErrorResponse(JSONObject response, OpenTVCallback listener,String returnMessageCode) {
        JSONObject jsonObject = response.optJSONObject("MESSAGE");
        String default_error = this.errorManager.messageFor(null);
        // The ERROR text inside MESSAGE wins, or "" when MESSAGE lacks it; the default text is
        // used only when MESSAGE itself is absent.
        listener.onFailed(returnMessageCode, jsonObject != null ? jsonObject.optString("ERROR", "") : default_error);
    }

    private void deliverException(String returnMessageCode, OpenTVCallback listener, Exception e) {
        // The client gets the generic message, never the exception text.
        sendFailedMessageToClient(returnMessageCode, listener);
        e.printStackTrace();
    }
}
