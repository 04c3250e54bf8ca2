/*
 * Runs full and silent login against the auth API and keeps the resulting session in encrypted
 * storage. login registers the device, saves the session and updates the profile name; silentLogin
 * loads the stored session and registers again with its token. Failures only set errorMessage, and
 * buildResponse then returns an error envelope or one holding HOME_ID, MP_NAME and M_PID.
 */
package com.example.hotopentv.core;

import android.content.Context;

import com.example.hotopentv.api.HotApi;
import com.example.hotopentv.api.HotClient;
import com.example.hotopentv.model.ClientDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performs login actions in the server.
 */
public class LoginManager extends BaseSession {

    private HotApi authApi;

    public LoginManager(Context context, ErrorMessageResolver errorResolver) {
        this.context = context;
        this.errorResolver = errorResolver;
        this.authApi = HotClient.getInstance();
    }

    /**
     * On success the new session replaces the in-memory one before it is saved and before the
     * profile-name update, which reads MPID, name and token from it.
     */
    private void fullLogin(String homeId, String pin){
        JSONObject response = this.authApi.registerDevice(homeId, transformPin(homeId));
        logEvent(authApi, homeId, response, "1", "Full login");
        if (isSuccessful(response)) {
            this.session = ClientDetails.fromJson(response, pin);
            saveSession(this.session);
            updateProfileName();
        } else {
            this.errorMessage = this.errorResolver.messageFor(response);
        }
    }

    private void saveSession(ClientDetails clientDetails) {
        if(clientDetails != null){
            if(!TokenStorage.saveSession(this.context, clientDetails)) this.errorMessage = errorResolver.messageFor(null);
        }
    }

    /**
     * Requires a loaded session with a token; the stored profile name is carried into the
     * refreshed session.
     */
    private void restoreSession(String homeId){
        JSONObject response = this.authApi.registerDeviceAndGetToken(homeId, transformPin(homeId), this.session.getToken());
        logEvent(authApi, homeId, response, "2", "Silent login");
        if (isSuccessful(response)) {
            this.session = ClientDetails.fromJson(response, this.session.getMpName());
            saveSession(this.session);
        } else {
            this.errorMessage = this.errorResolver.messageFor(response);
        }
    }

    public JSONObject login(String homeId, String pin) throws JSONException {
        this.reset();
        fullLogin(homeId, pin);
        return this.buildResponse(null, homeId);
    }

    public JSONObject silentLogin(String homeId) throws JSONException {
        this.reset();
        this.session = TokenStorage.loadSession(this.context);
        // A null session, when the store cannot open, or an empty stored token fails with the
        // default message and never calls the API.
        if(this.session != null && !this.session.getToken().isEmpty()) restoreSession(homeId);
        else this.errorMessage = this.errorResolver.messageFor(null);
        return this.buildResponse(null, homeId);
    }

    public boolean isTokenExpired(){
        ClientDetails clientDetails = TokenStorage.loadSession(this.context);
        if(clientDetails != null && !clientDetails.getTokenExpirationDate().isEmpty()){
            String currentTime = DateUtils2.currentDateTime();
            return DateUtils2.isExpired(currentTime, clientDetails.getTokenExpirationDate());
        }
        return true;
    }

    /**
     * Reads from session, so it only runs when errorMessage is empty; on that path a successful
     * login or restore has set session.
     */
    @Override
    JSONObject wrapResponse(JSONObject response, String to) throws JSONException {
        JSONObject jObject = new JSONObject();
        jObject.put("HOME_ID", to);
        jObject.put("MP_NAME", this.session.getMpName());
        jObject.put("M_PID", this.session.getMPID());
        return super.wrapResponse(jObject, to);
    }

    private boolean isSuccessful(JSONObject response) {
        return response != null && response.optString("resultCode").equals("0");
    }



    /**
     * Keeps the last four digits and lowers each by one, with 0 wrapping to 9: 12345 becomes 2345
     * and then 1234, and 1000 becomes 0999, returned as "999". Non-numeric input returns an empty
     * string.
     */
    private String transformPin(String pin){
        try{
            int num = Integer.parseInt(pin)%10000, rev = 0, i = 1, curr;
            while(i<10000){
                curr = num%10;
                // each of the last four digits is lowered by one, 0 becomes 9
                curr = curr == 0 ? 9 : curr - 1;
                rev += curr*i;
                num = num/10;
                i *=10;
            }
            return String.valueOf(rev);
        }
        catch (NumberFormatException e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A null reply or a non-zero resultCode sets errorMessage, which turns the login into an error
     * envelope even though the session is already saved.
     */
    private void updateProfileName(){
        JSONObject response = this.authApi.updateMpName(this.session.getMPID(), this.session.getMpName(), this.session.getToken());
        if(response == null) this.errorMessage = errorResolver.messageFor(null);
        else if(!response.optString("resultCode").equals("0")) this.errorMessage = errorResolver.messageFor(response);
    }
}
