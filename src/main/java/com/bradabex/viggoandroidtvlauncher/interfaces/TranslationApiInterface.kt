/*
 * Retrofit endpoints for translating text. The same "get" query, with text and language pair, is
 * offered both as a suspend call and as an RxJava Single. A third call queries a Cloud translate
 * path with a target language instead of a pair.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces

import com.bradabex.viggoandroidtvlauncher.model.translations.GoogleCloudTranslation
import com.bradabex.viggoandroidtvlauncher.model.translations.TranslationModel
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

interface TranslationApiInterface {
    @GET("get")
    suspend fun translate(@Query("q") text: String, @Query("langpair") languagePair: String): TranslationModel

    @GET("get")
    fun getTranslate(@Query("q") text: String, @Query("langpair") languagePair:String): Single<TranslationModel>

    @GET("language/translate/v2/")
    suspend fun googleCloudTranslate(@Query("q") text: String, @Query("target") targetLanguage: String): GoogleCloudTranslation
}
