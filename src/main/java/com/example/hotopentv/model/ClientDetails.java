/*
 * Immutable holder for a registered media player's id, name, access token and token expiry time,
 * built from a registration reply by fromJson.
 */
package com.example.hotopentv.model;

import org.json.JSONObject;

import com.example.hotopentv.core.DateUtils2;

public class ClientDetails {
    private String mPID;
    private String mpName;
    private String token;
    private String tokenExpirationDate;

    public ClientDetails(String token, String mPID, String mpName, String tokenExpirationDate) {
        this.token = token;
        this.mPID = mPID;
        this.mpName = mpName;
        this.tokenExpirationDate = tokenExpirationDate;
    }

    public String getMPID() {
        return this.mPID;
    }

    public String getMpName() {
        return this.mpName;
    }

    public String getToken() {
        return this.token;
    }

    public String getTokenExpirationDate() {
        return this.tokenExpirationDate;
    }

    @Override // java.lang.Object
    public String toString() {
        return "ClientDetails{token='" + this.token + "', mPID='" + this.mPID + "', mpName='" + this.mpName + "', tokenExpirationDate='" + this.tokenExpirationDate + "'}";
    }

    public static ClientDetails fromJson(JSONObject resultJson, String mpName) {
        // The player id is read from the nested result object but the token from the top level.
        // optString returns "" for a missing key, so if either is absent the method returns null.
        JSONObject resultObject = resultJson.optJSONObject("result");
        if (resultObject != null) {
            String mPID = resultObject.optString("mediaPlayerId");
            String token = resultJson.optString("token");
            if (!mPID.isEmpty() && !token.isEmpty()) {
                // The expiry does not come from the reply; it is set to 24 hours after the moment
                // of parsing.
                String tokenExpirationDate = DateUtils2.dateTimeAfterHours(24);
                return new ClientDetails(token, mPID, mpName, tokenExpirationDate);
            }
            return null;
        }
        return null;
    }
}
