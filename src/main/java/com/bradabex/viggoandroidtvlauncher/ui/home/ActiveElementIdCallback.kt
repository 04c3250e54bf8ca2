/*
 * Handles the string that the menu's web view returns from a JavaScript evaluation. A result that
 * mentions the buy button calls the home fragment's goBack. Any other result clicks the page's
 * e-commerce control.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bradabex.viggoandroidtvlauncher.R

internal class ActiveElementIdCallback(private val menu: CloseFoodOrderMenu) :
    ValueCallback<String?> {
    override fun onReceiveValue(p0: String?) {
        // Any occurrence of "buy-button" in the result counts. After going back, the down arrow is
        // dimmed to alpha 0.2 and the down indicator is shown as pressed.
        if (p0!!.contains("buy-button")) {

            menu.homeFragment.goBack()

            menu.homeFragment.requireView().findViewById<ImageView>(R.id.halp_arrow_down)
                .setAlpha(0.2.toFloat())
            menu.homeFragment.requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown)
                .setPressed(true)
        } else {

            // This clicks the first element that carries all four of those classes. The click
            // script's own result is ignored.
            menu.webView.evaluateJavascript(
                "document.getElementsByClassName(\"btn btn-grey btn-eccomerce tv-ctrl\")[0].click()",
                CloseFoodOrderMenuCallback3Empty
            )
        }
    }
}
