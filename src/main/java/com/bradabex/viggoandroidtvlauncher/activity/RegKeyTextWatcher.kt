/*
 * Watches one registration-key field. When its text is exactly 4 characters long, the text turns
 * black and, after 100 ms on the activity's handler, focus moves to focusTo. Any other length
 * turns the text red.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText

class RegKeyTextWatcher(
    private val activity: BradabexRegistrationToBackendActivity,
    private val editText: EditText?,
    private val focusTo: View?
) : TextWatcher {


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // nothing to do there
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // nothing to do there

    }

    override fun afterTextChanged(s: Editable?) {
        // The check is for exactly 4, so a fifth character turns the text red again and does not
        // move focus.
        if (s?.length == 4) {
            editText?.setTextColor(Color.BLACK)
            Log.d("afterTextChangedFOCUS", "RequestedFromHere")
            activity.handler?.postDelayed({
                focusTo?.requestFocus()
            }, 100)

        } else {
            editText?.setTextColor(Color.RED)
        }
    }
}
