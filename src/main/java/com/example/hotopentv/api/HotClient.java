/*
 * Single shared client that turns each API call into a blocking HTTP request through the service
 * proxies its base class prepares, then parses the reply into a JSONObject. Every public method
 * builds a Retrofit Call and hands it to execute, which runs it on the calling thread. Failures of
 * any kind come back as null rather than as exceptions, and a reply that is not JSON is wrapped
 * instead of rejected.
 */
package com.example.hotopentv.api;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class HotClient extends ServiceBase implements HotApi, ChannelApi {
    private static HotClient instance;

    private HotClient() {
    }

    /**
     * Creates the instance on the first call only while the field is null; the constructor builds
     * or reuses the shared Retrofit and creates the three service proxies.
     */
    public static HotClient getInstance() {
        if (instance == null) {
            instance = new HotClient();
        }
        return instance;
    }

    @Override // com.example.hotopentv.api.HotApi
    public JSONObject updateMpName(String mpName, String mPID, String token) {
        // Sent as form fields arg0=mpName, arg1=mPID and token=token.
        Call<ResponseBody> call = this.deviceService.updateMpName(mpName, mPID, token);
        return execute(call);
    }

    @Override // com.example.hotopentv.api.ChannelApi
    public JSONObject getChannels() {
        Call<ResponseBody> call = this.channelService.getChannels();
        return execute(call);
    }

    @Override // com.example.hotopentv.api.ChannelApi
    public JSONObject getProgrammes(String now, int end) {
        Call<ResponseBody> call = this.channelService.getProgrammes(now, end);
        return execute(call);
    }

    @Override // com.example.hotopentv.api.ChannelApi
    public JSONObject getManifest(String channelID, String token) {
        Call<ResponseBody> call = this.channelService.getManifest(channelID, token);
        return execute(call);
    }

    @Override // com.example.hotopentv.api.HotApi
    public JSONObject registerDevice(String rawData, String currentClientToken) {
        // Same registration request with null as the binary device id; the parsed reply is
        // returned unchanged.
        JSONObject jsonPayload = registerDeviceAndGetToken(rawData, currentClientToken, null);
        return jsonPayload;
    }

    @Override // com.example.hotopentv.api.EventLogger
    public void logEvent(String subscriberId, String eventID, String deviceType, String appVersion, String deviceName, String osName) {
        // Arguments map by position: subscriberId to accountNumber, deviceType to param1,
        // appVersion to param2, deviceName to param3 and osName to phone. The parsed reply is
        // discarded.
        Call<ResponseBody> call = this.logService.postLog(subscriberId, eventID, deviceType, appVersion, deviceName, osName);
        execute(call);
    }

    @Override // com.example.hotopentv.api.HotApi
    public JSONObject registerDeviceAndGetToken(String rawData, String currentClientToken, String binaryDeviceId) {
        // Form fields: arg0=rawData, arg1=currentClientToken, token=binaryDeviceId.
        Call<ResponseBody> call = this.deviceService.registerDeviceAndGetToken(rawData, currentClientToken, binaryDeviceId);
        return execute(call);
    }

    private JSONObject execute(Call<ResponseBody> call) {
        try {
            // Runs synchronously on the calling thread; a non-2xx status, a missing body, an I/O
            // error or a JSON failure all end in null.
            Response<ResponseBody> response = call.execute();
            if (!response.isSuccessful()) {
                return null;
            }
            ResponseBody body = response.body();
            if (body != null) {
                JSONObject mPID = parseJson(body.string());
                return mPID;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Wraps a non-JSON body as {"response": body}
    private JSONObject parseJson(String data) throws JSONException {
        JSONObject jsonData;
        try {
            jsonData = new JSONObject(data);
        } catch (JSONException e) {
            jsonData = new JSONObject();
            // For example, a plain-text body OK becomes {"response":"OK"}.
            jsonData.put("response", data);
        }
        return jsonData;
    }
}
