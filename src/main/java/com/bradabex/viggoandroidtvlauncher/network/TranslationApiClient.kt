package com.bradabex.viggoandroidtvlauncher.network

import com.bradabex.viggoandroidtvlauncher.interfaces.TranslationApiInterface
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils

/**
 * Retrofit client of the translation service. Its key is added server-side: the calls carry only
 * the text and the target language.
 */
object TranslationApiClient {

    private const val BASE_URL = "https://translate.launcher.example/"

    private val clients = HashMap<Pair<NetUtils.RequestTipe, NetUtils.ConverterTipe>, TranslationApiInterface>()

    @Synchronized
    fun getClient(requestTipe: NetUtils.RequestTipe, converterTipe: NetUtils.ConverterTipe): TranslationApiInterface? {
        return clients.getOrPut(Pair(requestTipe, converterTipe)) {
            BradabexApiClient.buildRetrofit(BASE_URL, requestTipe, converterTipe)
                .create(TranslationApiInterface::class.java)
        }
    }
}
