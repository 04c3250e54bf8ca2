/*
 * Finishes a back press on a green eccomerce button, based on the active element id it receives
 * after OnFoodOrderBackPressedCallback asks for it.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bradabex.viggoandroidtvlauncher.R

internal class FoodOrderIdCallback(
    private val parent: OnFoodOrderBackPressedCallback,
) : ValueCallback<String> {

    override fun onReceiveValue(s: String) {
        // s holds the id in its JSON-encoded form with quotes, which contains still matches. The
        // submit button makes it click the first grey eccomerce button, and any other id leaves
        // the page the same way the parent's last branch does.
        if (s.contains("submit-button")) {
            parent.webView.evaluateJavascript(
                "document.getElementsByClassName(\"btn btn-grey btn-eccomerce tv-ctrl\")[0].click()",
                SubmitButtonEmptyCallback)
        } else {
            parent.fragment.goBack()
            val imageView: ImageView = parent.fragment.requireView()
                .findViewById(R.id.halp_arrow_down)
            imageView.alpha = 0.2f
            val constraintLayout: ConstraintLayout = parent.fragment.requireView()
                .findViewById(R.id.tvIndecatorDown)
            constraintLayout.isPressed = true
        }
    }

}
