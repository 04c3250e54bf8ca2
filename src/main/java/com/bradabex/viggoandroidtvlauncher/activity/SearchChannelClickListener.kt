/*
 * Click handler that reveals the channel search field, focuses it and forces the soft keyboard
 * open.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.bradabex.viggoandroidtvlauncher.R
import org.jetbrains.anko.sdk25.coroutines.onFocusChange

class SearchChannelClickListener(private val inputMethodManager: InputMethodManager?, private val activity: FMActivity) :
    View.OnClickListener {
    override fun onClick(p0: View?) {
        // Each click installs the focus listener again. A view keeps only one focus-change
        // listener, so the latest one replaces the earlier ones.
        activity.findViewById<EditText>(R.id.search_channel_et).run {
            visibility = View.VISIBLE
            requestFocus()
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, so the focus-loss
            // branch below calls hideKeyboard.
            inputMethodManager?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            // Hide the empty search field again once it loses focus
            onFocusChange { v, hasFocus ->
                if (activity.findViewById<EditText>(R.id.search_channel_et).text.isNullOrEmpty() && !hasFocus) {
                    // Both conditions must hold. A field that still has text stays visible after
                    // losing focus, so a typed query is kept.
                    activity.findViewById<EditText>(R.id.search_channel_et).visibility = View.GONE
                    activity.hideKeyboard()
                }
            }
        }

    }

}
