/*
 * Declares the form-encoded POST that sends one log event. Its absolute URL bypasses the Retrofit
 * base URL, and each argument becomes a form field of the same name.
 */
package com.example.hotopentv.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LogService {
    @FormUrlEncoded
    @POST("https://ottapplication.nexttv.co.il/api/AndroidTV/1.0/loger/")
    Call<ResponseBody> postLog(@Field("accountNumber") String accountNumber, @Field("eventID") String eventID, @Field("param1") String param1, @Field("param2") String param2, @Field("param3") String param3, @Field("phone") String phone);
}
