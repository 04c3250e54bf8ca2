/*
 * Fills in missing translations for the guest subject and guest content of each template, one
 * async job per template in the caller's scope, then completes resultDeferred with 0; a null
 * configuration or template list completes it at once.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context

import com.bradabex.viggoandroidtvlauncher.`object`.MessageConfiguration

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

suspend fun CoroutineScope.translateMessagesConfigTemplates(
    messageConfigFromFile: MessageConfiguration?,
    langCode: String,
    context: Context,
    subLangCode: String,
    resultDeferred: CompletableDeferred<Int>
) {
    val translateMessagesConfigTemplatesJobs: MutableList<Deferred<Unit>> = ArrayList()
    messageConfigFromFile?.templates?.let {
        for (template in it) {
            translateMessagesConfigTemplatesJobs.add(this.async {
                // A field is translated unless isHasValue holds for langCode and its localized
                // text is non-blank, so a present but blank entry is still translated.
                if (!(template.guestSubject.isHasValue(langCode) && !template.guestSubject.getLocalizedTextValue(
                        langCode,
                        context
                    ).isNullOrBlank())
                ) {
                    MultilangUtils.translate(context, subLangCode, langCode, template.guestSubject)
                }
                if (!(template.guestContent.isHasValue(langCode) && !template.guestContent.getLocalizedTextValue(
                        langCode,
                        context
                    ).isNullOrBlank())
                ) {
                    MultilangUtils.translate(context, subLangCode, langCode, template.guestContent)
                }
            })
        }
        // Jobs run concurrently but are awaited in order; a failed job's exception is rethrown
        // here, leaving resultDeferred uncompleted.
        for (job in translateMessagesConfigTemplatesJobs) {
            job.await()
        }
        resultDeferred.complete(0)
    } ?: resultDeferred.complete(0)
}
