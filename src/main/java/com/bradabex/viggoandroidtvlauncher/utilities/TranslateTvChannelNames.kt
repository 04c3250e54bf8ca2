/*
 * Fills in missing channel-name translations at the same time, then signals that it is finished
 * through the given deferred.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

public suspend fun translateTvChannelNames(
    channels: HashMap<String, MultilangString>?,
    langCode: String,
    context: Context,
    subLangCode: String,
    resultDeferred: CompletableDeferred<Int>
): Unit {
    // A null map completes the deferred at once with 0, so a caller awaiting it is not left
    // waiting.
    if (channels == null) {
        resultDeferred.complete(0)
        return
    }
    // Starts one async job per entry and awaits all of them inside coroutineScope. Because of
    // this, the deferred below is completed only after every translation job has ended.
    coroutineScope {
        channels.map { (_, ml) ->
            async {
                val hasValue = ml.isHasValue(langCode)
                val localizedTextValue = ml.getLocalizedTextValue(langCode, context)
                // Skip entries that already have a non-blank translation
                if (hasValue && !localizedTextValue.isNullOrBlank()) {
                    return@async
                }
                // Only entries with no stored value or a blank localized value reach this call.
                MultilangUtils.translateDefaultString(ml, subLangCode, langCode, context)
            }
        }.forEach { it.await() }
    }
    resultDeferred.complete(0)
}
