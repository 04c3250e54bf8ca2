/*
 * Requests a translation for one strings entry when it has no value, or only a blank one, for
 * langCode, by passing subLangCode, langCode and the entry to MultilangUtils.translate.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context
import android.util.Log

import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString

internal suspend fun translateStringsJsonFileItem(
    i: Map.Entry<String, MultilangString>,
    langCode: String,
    context: Context,
    subLangCode: String
) {
    val hasValue = i.value.isHasValue(langCode)
    val translation = i.value.getLocalizedTextValue(langCode, context)
    if (!hasValue || translation.isNullOrBlank()) {
        Log.d("TranslationService", "strings translating")
        MultilangUtils.translate(context, subLangCode, langCode, i.value)
    }
}
