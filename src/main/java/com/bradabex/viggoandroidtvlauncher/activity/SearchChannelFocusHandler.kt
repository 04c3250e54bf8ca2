/*
 * Focus callback that hides the channel search field and the keyboard once neither the field nor
 * the view reporting the change holds focus.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.view.View
import android.widget.EditText
import com.bradabex.viggoandroidtvlauncher.R

class SearchChannelFocusHandler(private val activity: FMActivity) {
    fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!activity.findViewById<EditText>(R.id.search_channel_et)
                .hasFocus() && !hasFocus
        ) {
            // Unlike the click listener's check, this hides the field even when it contains text.
            activity.findViewById<EditText>(R.id.search_channel_et).visibility = View.GONE
            activity.hideKeyboard()
        }
    }
}
