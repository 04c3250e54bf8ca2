/*
 * Fills in missing translations of messages into the device's system language. run launches one
 * coroutine per message in the caller's scope and returns without waiting for them. Each coroutine
 * writes only to its own message's i18nContent.
 */
package com.bradabex.viggoandroidtvlauncher.fragment

import android.util.Log
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class TranslateMessagesLambda(
    private val fragment: MessagesTileFragment,
    private val messages: MutableList<MessageObject>,
) {
    suspend fun run(coroutineScope: CoroutineScope) {
        val context = fragment.requireContext()
        val sysLangCode = MultilangUtils.getSystemLocale(context)
        // The full locale code is used as the map key, but the translator gets only the language
        // part; for example, "de_AT" is cut to "de".
        val tempSysLangCode = sysLangCode.let {
            if (it.contains("_")) {
                it.substring(0, it.indexOf("_"))
            } else {
                it
            }
        }
        messages.forEach {
            coroutineScope.launch {
                try {
                    Log.i("sssshsjsjsj", "it.i18nContent : $sysLangCode")
                    // A blank msgText falls back to the text already localized for the system
                    // locale.
                    var textToTranslate = if (it.msgText.isNullOrBlank()) {
                        it.getLocalizedMessageText(sysLangCode)
                    } else {
                        it.msgText
                    }

                    val i18nContent = it.i18nContent ?: mutableMapOf()
                    val isLocalizedValueExists = i18nContent.containsKey(sysLangCode)
                    Log.i("sssshsjsjsj", "langCode : $sysLangCode")
                    Log.v("sssshsjsjsj", "isLocalizedValueExists : $isLocalizedValueExists")
                    Log.d("sssshsjsjsj", "obj.msgText : ${it.msgText}")

                    // skip translation if it is already translated
                    if (isLocalizedValueExists) {
                        // This returns from this message's coroutine only, and the other messages
                        // still get translated.
                        return@launch
                    }

                    val translation = fragment.getTranslation(textToTranslate, tempSysLangCode)
                    Log.v("sssshsjsjsj", "translation : $translation")
                    // A blank translation is not stored, so the next run tries that message again.
                    if (translation.isNotBlank()) {
                        i18nContent[sysLangCode] = translation
                    }
                    it.i18nContent = i18nContent
                    Log.v("sssshsjsjsj", "obj.i18nContent : ${it.i18nContent}")
                } catch (t: Exception) {
                    Log.e("sssshsjsjsj", "Message translation error", t)
                }
            }
        }
    }
}
