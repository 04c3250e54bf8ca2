/*
 * Builds and caches Retrofit clients for the backend. Each client is keyed by how calls are
 * adapted and how bodies are converted. buildRetrofit gives every client the same timeouts and an
 * interceptor that passes each request URL through NetUtils.backendUrl before sending.
 * TranslationApiClient reuses buildRetrofit with its own base URL.
 */
package com.bradabex.viggoandroidtvlauncher.network

import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Retrofit clients of the own backend at Settings.CLOUD_URL, one per request/converter pair.
 */
object BradabexApiClient {

    /**
     * One client per request/converter pair, created on first use.
     */
    private val clients = HashMap<Pair<NetUtils.RequestTipe, NetUtils.ConverterTipe>, BradabexApiInterface>()

    /**
     * Synchronized, so two threads asking for the same pair get one shared instance rather than
     * two.
     */
    @Synchronized
    fun getClient(requestTipe: NetUtils.RequestTipe, converterTipe: NetUtils.ConverterTipe): BradabexApiInterface? {
        return clients.getOrPut(Pair(requestTipe, converterTipe)) {
            buildRetrofit(Settings.CLOUD_URL, requestTipe, converterTipe).create(BradabexApiInterface::class.java)
        }
    }

    /**
     * Shared by TranslationApiClient. Every request, also to an absolute @Url, passes
     * NetUtils.backendUrl, so the bradabex.backend property redirects it.
     */
    internal fun buildRetrofit(
        baseUrl: String,
        requestTipe: NetUtils.RequestTipe,
        converterTipe: NetUtils.ConverterTipe
    ): Retrofit {
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(WebSettings.TIME_OUT_CONNECTION.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(WebSettings.TIME_OUT_SOCKET.toLong(), TimeUnit.MILLISECONDS)
            .addInterceptor { chain ->
                val request = chain.request()
                val url = request.url().toString()
                // A null or unchanged result sends the request as is; any other URL replaces the
                // request's URL and keeps its method, headers and body.
                val redirected = NetUtils.backendUrl(url)
                if (redirected == null || redirected == url) chain.proceed(request)
                else chain.proceed(request.newBuilder().url(redirected).build())
            }
            .build()
        val builder = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(httpClient)
        // GSON maps JSON bodies to model classes; SCALAR hands bodies over as plain values such as
        // String.
        when (converterTipe) {
            NetUtils.ConverterTipe.GSON -> builder.addConverterFactory(GsonConverterFactory.create())
            NetUtils.ConverterTipe.SCALAR -> builder.addConverterFactory(ScalarsConverterFactory.create())
        }
        // Only RX clients can serve Observable and Single return types; other clients have no call
        // adapter for them.
        if (requestTipe == NetUtils.RequestTipe.RX) {
            builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        }
        return builder.build()
    }
}
