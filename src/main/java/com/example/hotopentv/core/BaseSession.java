/*
 * Holds the shared state of the manager classes. Each public operation calls reset, records any
 * failure in errorMessage, then buildResponse turns the outcome into a JSON envelope: CODE "1"
 * with an ERROR message, or CODE "0" with the wrapped MESSAGE.
 */
package com.example.hotopentv.core;

import android.content.Context;

import com.example.hotopentv.api.EventLogger;
import com.example.hotopentv.model.ClientDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is our Base handler, all the other handlers extends this one.
 * Private class
 */
abstract class BaseSession {

    Context context;
    String errorMessage;
    ErrorMessageResolver errorResolver;
    ClientDetails session;

    /**
     * The envelope that reset creates; buildResponse must not run before reset, since both
     * branches put into this object.
     */
    private JSONObject response;

    private JSONObject errorResponse() throws JSONException {
        JSONObject errorObject = new JSONObject();
        errorObject.put("ERROR", errorMessage);
        response.put("MESSAGE", errorObject);
        response.put("CODE", "1");
        return response;
    }

    /**
     * Logs only when a response exists. The result is the response's "result" text when resultCode
     * is not "0", otherwise the caller's success value.
     */
    void logEvent(EventLogger eventLogger, String homeId, JSONObject response, String success, String action){
        if(response != null){
            String result = !response.optString("resultCode").equals("0") ? response.optString("result") : success;
            eventLogger.logEvent(homeId,"8446", session != null ? session.getMPID() : "",result, action,"");
        }

    }

    JSONObject wrapResponse(JSONObject response, String to) throws JSONException {
        this.response.put("MESSAGE", response);
        this.response.put("CODE", "0");
        return this.response;
    }

    private boolean hasErrorMessage() {
        return this.errorMessage != null && !this.errorMessage.isEmpty();
    }

    JSONObject buildResponse(JSONObject response, String to) throws JSONException {
        return hasErrorMessage() ? this.errorResponse() :  this.wrapResponse(response, to);
    }

    void reset(){
        this.errorMessage = "";
        this.response = new JSONObject();
        this.session = null;
    }
}
