/*
 * Moves focus to the next field after a character is typed into an EditText of the
 * parental-control popup, debouncing through parent.isKeyTooSoon and a delayed parent.run, and
 * turns Back into a click on parent.btnCancel.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities

internal class KeyListener(private val parent: BradabexParentalControlPopupView) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        // The cast requires the listener to be set only on EditText views.
        val text = (v as EditText).text.toString()
        val IdAsString = v.getResources().getResourceName(v.getId())
        Log.d(BradabexParentalControlPopupView.TAG, "IdAsString = $IdAsString")
        Log.d(BradabexParentalControlPopupView.TAG, "isKeyTooSoon = " + parent.isKeyTooSoon)
        Log.d(BradabexParentalControlPopupView.TAG, "a = $text")
        Log.d(BradabexParentalControlPopupView.TAG, "event getAction= " + event.action)
        if (event.action == KeyEvent.ACTION_UP) {
            // after a character was entered, move focus to the next field
            if (text.length != 0 && !StringUtilities.isNullOrEmpty(text)) {
                if (!parent.isKeyTooSoon && keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT && keyCode != KeyEvent.KEYCODE_DPAD_UP) {
                    parent.isKeyTooSoon = true
                    val et = v.focusSearch(View.FOCUS_RIGHT)
                    if (et != null) et.requestFocus()
                    // Removing before posting keeps at most one pending parent.run, 100 ms after
                    // the latest advance.
                    parent.getHandler().removeCallbacks(parent.run)
                    parent.getHandler().postDelayed(parent.run, 100)
                }
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) parent.btnCancel!!.performClick()
        }
        // Never consumes the key, so the EditText still inserts or deletes the character.
        return false
    }
}
