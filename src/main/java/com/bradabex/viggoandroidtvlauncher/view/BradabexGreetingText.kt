package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.util.AttributeSet
import androidx.lifecycle.Observer
import com.bradabex.viggoandroidtvlauncher.interfaces.Dynamic
import com.bradabex.viggoandroidtvlauncher.manager.DataManager

/**
 * The greeting beside the guest name on the home screen. With a guest name known it shows the
 * greeting prefix (the name itself is in its own view), otherwise the default greeting. Texts come
 * from the config translations, falling back to the config's own greetings. While active it
 * follows changes of the guest name and the config.
 */
class BradabexGreetingText : BradabexTextView, Dynamic {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private val refresh = Observer<Any?> { showGreeting() }

    private fun showGreeting() {
        val config = DataManager.config.value ?: return
        val translations = config.translations
        val greeting = if (DataManager.guestName.value.isNullOrEmpty()) {
            translations?.defaultGreetings ?: config.defaultGreetings
        } else {
            translations?.defaultGreetingsPrefix ?: config.defaultGreetingsPrefix
        }
        text = greeting?.getLocalizedText(context) ?: ""
    }

    override fun activate() {
        DataManager.guestName.observeForever(refresh)
        DataManager.config.observeForever(refresh)
    }

    override fun deactivate() {
        DataManager.guestName.removeObserver(refresh)
        DataManager.config.removeObserver(refresh)
    }
}
