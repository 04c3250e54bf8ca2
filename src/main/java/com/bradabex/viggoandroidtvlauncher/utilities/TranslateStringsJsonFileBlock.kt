/*
 * Translates every entry of a strings map concurrently and reports completion through
 * resultDeferred. One async job per entry runs translateStringsJsonFileItem, and all jobs are
 * awaited before resultDeferred completes, so the caller resumes only after every entry is
 * handled.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context

import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.translateStringsJsonFileBlock(
    stringsFromFile: HashMap<String, MultilangString>?,
    langCode: String,
    context: Context,
    subLangCode: String,
    resultDeferred: CompletableDeferred<Int>
) {
    if (stringsFromFile != null) {
        val jobs = stringsFromFile.map { i ->
            async {
                translateStringsJsonFileItem(
                    i = i,
                    langCode = langCode,
                    context = context,
                    subLangCode = subLangCode
                )
            }
        }
        jobs.forEach { j ->
            j.await()
        }
        resultDeferred.complete(0)
    } else {
        // A null map still completes resultDeferred with 0, so a waiting caller is not left
        // suspended.
        resultDeferred.complete(0)
    }
}
