/*
 * Acts on the result of a script: a result with the digit 0 anywhere in it moves focus onto the
 * green eccomerce buttons and reads the active element id, and any other result clicks the menu
 * icon.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback
import android.webkit.WebView

internal class CloseFoodOrderMenu(
    val homeFragment: HomeFragment,
    val webView: WebView,
) : ValueCallback<String> {

    override fun onReceiveValue(s: String) {
        // Any 0 in the text matches, so results such as 10 or 20 take this branch too.
        if (s.contains("0")) {
            webView.evaluateJavascript(
                "document.getElementsByClassName(\"btn btn-green btn-eccomerce tv-ctrl\")[0].focus()",
                FocusFirstEccomerceCallback)
            // When both buttons exist, the later focus leaves the second one focused, and
            // ActiveElementIdCallback gets this object along with the id.
            webView.evaluateJavascript(
                "document.getElementsByClassName(\"btn btn-green btn-eccomerce tv-ctrl\")[1].focus()",
                FocusSecondEccomerceCallback)
            webView.evaluateJavascript("document.activeElement.id",
                ActiveElementIdCallback(this))
        } else {
            webView.evaluateJavascript("document.getElementsByClassName(\"icon menu\")[0].click()",
                MenuIconClickCallback)
        }
    }

}
