package com.bradabex.viggoandroidtvlauncher.network

import com.bradabex.viggoandroidtvlauncher.model.channel13.Channel13Config
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.ConfirmOrderRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.CreateOrderRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.CreateOrderResponse
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.ProvidersResponse
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgList
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.response.AirportsResponse
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.response.ArrivalsResponse
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.response.DepartureResponse
import com.bradabex.viggoandroidtvlauncher.model.tv.StreamConfig
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.Forecast
import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Endpoints of the own backend, relative to BradabexApiClient's base URL. The registration calls
 * send their values as headers named after Settings.HEADER_KEY_*; a null value leaves its header
 * or query parameter out.
 */
interface BradabexApiInterface {

    /**
     * Registers this box to a room. The body is the server's text answer; a refused registration
     * comes back as an HTTP error whose body tells why.
     */
    @POST("api/2.0/stb/register/")
    fun postRegisterToBackend(
        @Header("apikey") regKey: String?,
        @Header("mac") mac: String?,
        @Header("roomnumber") roomNumber: String?,
        @Header("TVName") tvName: String?,
        @Header("package-name") packageName: String?,
        @Header("hotelchain") hotelChain: String?,
        @Header("username") userName: String?,
        @Header("password") password: String?,
        @Header("lanmac") lanMac: String?,
        @Header("gcmregid") gcmRegId: String?
    ): Observable<ResponseBody>

    /**
     * The body is JSON with "identifier" (the business unit), "apikey" and "description".
     */
    @POST("api/2.0/stb/hotel/info/")
    fun postHotelInfo(@Header("apikey") apiKey: String?): Observable<ResponseBody>

    @POST("api/2.0/stb/register/demo/")
    fun postRegisterForDemo(
        @Header("apikey") regKey: String?,
        @Header("mac") mac: String?,
        @Header("roomnumber") roomNumber: String?,
        @Header("TVName") tvName: String?,
        @Header("email") email: String?,
        @Header("name") name: String?,
        @Header("package-name") packageName: String?
    ): Observable<ResponseBody>

    /**
     * Sends the push registration id. The body is the box's registration id, possibly in quotes.
     */
    @POST("api/2.0/stb/regid/")
    fun postRegisterToPushy(
        @Header("apikey") regId: String?,
        @Header("mac") mac: String?,
        @Header("gcmregid") pushRegId: String?,
        @Header("lanmac") lanMac: String?
    ): Observable<ResponseBody>

    @GET
    fun getNetflixReminderText(@Url url: String): Call<ResponseBody>

    /**
     * The weather endpoint; format "json" gives the five-day forecast.
     */
    @GET("api/2.0/stb/weather/")
    fun getForecast(@Query("mac") mac: String?, @Query("format") format: String): Single<Forecast>

    @GET("api/2.0/stb/weather/")
    suspend fun getForecastSuspend(@Query("mac") mac: String?, @Query("format") format: String): Forecast

    /**
     * One page of a channel's programme guide; page n holds day n.
     */
    @GET("api/2.0/stb/epg/")
    fun getEpgByChannelId(
        @Query("mac") mac: String?,
        @Query("channel") channelId: String?,
        @Query("page") page: String
    ): Call<EpgList>

    @GET("api/2.0/stb/epg/")
    suspend fun getEpgByChannelIdS(
        @Query("mac") mac: String?,
        @Query("channel") channelId: String?,
        @Query("page") day: String
    ): EpgList

    @GET
    suspend fun downloadFile(@Url url: String): ResponseBody

    @GET("api/2.0/stb/stream-config/")
    fun getStreamConfig(): Observable<StreamConfig>

    @GET("api/2.0/stb/channel13-config/")
    fun get13ChannelConfig(): Observable<Channel13Config>

    @GET("api/2.0/stb/flight-schedules/")
    suspend fun getAirports(@Query("apikey") apiKey: String): AirportsResponse

    @GET("api/2.0/stb/flight-schedules/departures/")
    suspend fun getDepartures(
        @Query("apikey") apiKey: String,
        @Query("airport") airport: String
    ): DepartureResponse

    @GET("api/2.0/stb/flight-schedules/arrivals/")
    suspend fun getArrivals(
        @Query("apikey") apiKey: String,
        @Query("airport") airport: String
    ): ArrivalsResponse

    @GET("api/2.0/stb/shop/providers/")
    suspend fun getProviders(@Query("business_unit") businessUnit: String): List<ProvidersResponse>

    @POST("api/2.0/stb/shop/orders/")
    suspend fun createOrder(
        @Query("business_unit") businessUnit: String,
        @Query("room_number") roomNumber: String,
        @Body createOrderRequest: CreateOrderRequest
    ): CreateOrderResponse

    @PUT("api/2.0/stb/shop/orders/{pk}/")
    suspend fun confirmOrder(
        @Path("pk") orderPk: Int,
        @Query("apikey") apiKey: String,
        @Query("room_number") roomNumber: String,
        @Body confirmOrder: ConfirmOrderRequest
    ): CreateOrderResponse
}
