/*
 * Retrofit declarations for the channel line-up, the programme guide and the per-channel live
 * manifest, each returning the raw response body.
 */
package com.example.hotopentv.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ChannelService {
    /**
     * Absolute URL, so the base URL is ignored. The channelID is inserted straight after LIVE in
     * the path, so 12 gives LIVE12, and the token travels in a client-token header.
     */
    @GET("https://livenolimit.cdnhot.co.il/sdash/LIVE{channelID}/5.mpd/Manifest?start=LIVE&end=END&device=NAGRA-WV-MAIN-LIVE-CDN")
    Call<ResponseBody> getManifest(@Path("channelID") String channelID, @Header("client-token") String clientToken);

    /**
     * The fixed sort and field list stay in the URL, and Retrofit appends filter and limit after
     * them as extra query parameters.
     */
    @GET("/metadata/delivery/GLOBAL/btv/programmes?sort=[[\"serviceRef\", 1]]&fields=[\"id\", \"period.duration\", \"period.start\", \"period.end\",\"Title\", \"serviceRef\",\"Synopsis\"]")
    Call<ResponseBody> getProgrammes(@Query("filter") String filter, @Query("limit") int limit);

    /**
     * Everything, including a fixed limit of 400 and ascending sort on technical.tvChannel, sits
     * in the query string; no request body is declared.
     */
    @POST("/metadata/delivery/GLOBAL/btv/services?filter={\"locale\":\"he_IL\", \"technical.active\": true, \"technical.deviceType\": \"STBPROD\", \"technical.CUST_NOLIMIT\": \"1\"}&sort=[[\"technical.tvChannel\",1]]&limit=400&fields=[\"editorial.startOverSupport\",\"editorial.PlatformID\",\"editorial.Rating.code\",\"editorial.CUST_MultiLanguage\",\"technical.id\",\"technical.tvChannel\",\"technical.Title\",\"technical.drmId\",\"technical.NetworkLocation\",\"technical.Description\",\"technical.CUST_ChannelMedia\",\"technical.PrivateMetadata\",\"technical.CarryingNetwork\",\"technical.productRefs\"]")
    Call<ResponseBody> getChannels();
}
