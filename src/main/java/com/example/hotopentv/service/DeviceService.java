/*
 * Form-encoded POSTs, resolved against the Retrofit base URL, that register a device for a token
 * and rename a media player.
 */
package com.example.hotopentv.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DeviceService {
    @FormUrlEncoded
    @POST("hue-gateway/gateway/http/js/signonService/registerDeviceAndGetToken")
    Call<ResponseBody> registerDeviceAndGetToken(@Field("arg0") String arg0, @Field("arg1") String arg1, @Field("token") String token);

    @FormUrlEncoded
    @POST("hue-gateway/gateway/http/js/deviceService/updateMpName")
    Call<ResponseBody> updateMpName(@Field("arg0") String arg0, @Field("arg1") String arg1, @Field("token") String token);
}
