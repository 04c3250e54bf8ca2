/*
 * Acts on an element id returned from the WebView. If the id belongs to a submit button, another
 * script clicks it. Any other id makes the activity go back and marks the down indicator as
 * pressed.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bradabex.viggoandroidtvlauncher.R

internal class FoodOrderElementIdCallback(private val activity: BradabexScrollMainActivity, private val webView: WebView) : ValueCallback<String> {
    override fun onReceiveValue(id: String?) {
        // The id must be non-null, or !! throws NullPointerException. The check is a substring
        // test, so an id such as "order-submit-button" also takes this branch.
        if (id!!.contains("submit-button")) {
            webView.evaluateJavascript("document.getElementsByClassName(\"btn btn-grey btn-eccomerce tv-ctrl\")[0].click()", FoodOrderSubmitCallback)
        } else {
            activity.goBack()
            activity.findViewById<ImageView>(R.id.halp_arrow_down).alpha = 0.2f
            activity.findViewById<ConstraintLayout>(R.id.tvIndecatorDown).isPressed = true
        }
    }
}
