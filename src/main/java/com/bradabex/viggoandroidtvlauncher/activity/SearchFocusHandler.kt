/*
 * Hides the search field and keyboard when neither the field nor the reported focus state holds
 * focus; unlike the click listener's check, text in the field does not keep it open.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.view.View
import android.widget.EditText

import com.bradabex.viggoandroidtvlauncher.R

internal class SearchFocusHandler(private val activity: HotOpenTvActivity) {
    suspend fun handle(hasFocus: Boolean) {
        if (activity.findViewById<EditText>(R.id.search_channel_et).hasFocus() || hasFocus) {
            return
        }
        val search_channel_et = activity.findViewById<EditText>(R.id.search_channel_et)
        search_channel_et.visibility = View.GONE
        activity.hideKeyboard()
    }
}
