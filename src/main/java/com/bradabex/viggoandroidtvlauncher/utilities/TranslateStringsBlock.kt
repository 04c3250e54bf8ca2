/*
 * Starts one child coroutine for each string that has no value in the target language. Each
 * coroutine sends the string's US-English text to the Google Cloud Translate call on
 * MultilangUtils.api and stores the reply in the shared MultilangString. The function does not
 * suspend, so it returns before those coroutines finish.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context
import android.util.Log

import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.translateStringsBlock(
    strings: List<MutableMap.MutableEntry<String, MultilangString>>,
    languageCode: String,
    context: Context,
    total: Int
) {
    Log.w("TranslationService", "T R A N S L A T E")

    for (i in strings) {
        val isValueExists = i.value.isHasValue(languageCode)
        Log.w("TranslationService", "i.key = ${i.key}")
        Log.w("TranslationService", "i.value = ${i.value}")
        Log.v("TranslationService", "isValueExists(${languageCode}) = $isValueExists")

        // Strings that already have a languageCode value are skipped, so they never add to
        // translatedStringsCount.
        if (!isValueExists) {
            launch {
                try {
                    // The source text is always the US-English value, and the target is languageCode.
                    val result = MultilangUtils.api.googleCloudTranslate(
                        i.value.getLocalizedTextValue(Locale.US.language, context).toString(),
                        languageCode
                    )
                    // Only the first translation is read, since each request sends a single text.
                    Log.i("TranslationService", "result = ${result.data.translations[0].translatedText}")
                    // This writes into the map entry's MultilangString, so the caller's collection
                    // sees the new translation.
                    i.value.addLocalizedTextValue(
                        languageCode,
                        result.data.translations[0].translatedText
                    )
                    MultilangUtils.translatedStringsCount++
                } catch (exc: Exception) {
                    // The counter goes up on failure as well as on success, so
                    // translatedStringsCount against total tracks finished requests, not
                    // successful ones.
                    MultilangUtils.translatedStringsCount++
                    Log.e(
                        "TranslationService",
                        "${MultilangUtils.translatedStringsCount}/$total catch: exc.message = ${exc.message}"
                    )
                    exc.message
                    exc.printStackTrace()
                }
                Log.i("TranslationService", "${MultilangUtils.translatedStringsCount}/$total F I N I S H")
            }
        }
    }
}
