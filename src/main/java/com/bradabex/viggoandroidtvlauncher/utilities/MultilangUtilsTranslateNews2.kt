/*
 * Translates the text of each news item that lacks a non-blank localized value for langCode, one
 * async job per item in the caller's scope, and completes resultDeferred with 0 after every job
 * finishes; a null news list completes it immediately.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context

import com.bradabex.viggoandroidtvlauncher.`object`.NewsFromFile

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

suspend fun CoroutineScope.translateNewsItems(
    newsFromFile: NewsFromFile, langCode: String, context: Context,
    subLangCode: String, resultDeferred: CompletableDeferred<Int>
) {
    val translateNewsItemsJobs: MutableList<Deferred<Unit>> = ArrayList()
    newsFromFile.news?.let {
        for (newsItem in it) {
            translateNewsItemsJobs.add(async {
                // An item whose text has an entry for langCode but blank localized text is still
                // translated.
                if (!(newsItem.text!!.isHasValue(langCode) && !newsItem.text!!
                        .getLocalizedTextValue(langCode, context).isNullOrBlank())
                ) {
                    MultilangUtils.translate(context, subLangCode, langCode, newsItem.text)
                }
            })
        }
        for (job in translateNewsItemsJobs) {
            job.await()
        }
        resultDeferred.complete(0)
    } ?: resultDeferred.complete(0)
}
