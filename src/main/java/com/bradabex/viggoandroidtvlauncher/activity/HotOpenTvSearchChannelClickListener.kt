/*
 * Opens channel search on click: shows and focuses the search field and forces the soft keyboard
 * up, then installs a focus listener that hides the field and keyboard again once it loses focus
 * while empty.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.bradabex.viggoandroidtvlauncher.R

import org.jetbrains.anko.sdk25.coroutines.onFocusChange

internal class HotOpenTvSearchChannelClickListener(
    private val inputMethodManager: InputMethodManager?,
    private val activity: HotOpenTvActivity
) : View.OnClickListener {
    override fun onClick(v: View) {
        val search_channel_et = activity.findViewById<EditText>(R.id.search_channel_et)
        search_channel_et.visibility = View.VISIBLE
        search_channel_et.requestFocus()
        inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

        // Each click sets this listener anew, replacing the one from an earlier click.
        search_channel_et.onFocusChange { _, hasFocus ->
            if (!search_channel_et.text.isNullOrEmpty() || hasFocus) {
                return@onFocusChange
            }
            search_channel_et.visibility = View.GONE
            activity.hideKeyboard()
        }
    }

}
