/*
 * Decides what a back press does inside the food order web page by matching the script result s
 * against known class names, then running a click, focus or navigation step in the WebView.
 * Branches are tested in order and the first match wins, so an s holding both cancel and icon menu
 * takes the cancel branch. Only the last branch leaves the page: it calls fragment.goBack, sets
 * halp_arrow_down to alpha 0.2 and marks tvIndecatorDown as pressed.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bradabex.viggoandroidtvlauncher.R

internal class OnFoodOrderBackPressedCallback(
    val fragment: HomeFragment,
    val webView: WebView,
) : ValueCallback<String> {

    override fun onReceiveValue(s: String) {
        // A green eccomerce button needs the focused element's id before anything is decided, so
        // FoodOrderIdCallback gets this object to reach fragment and webView.
        if (s.contains("btn btn-green btn-eccomerce tv-ctrl")) {
            webView.evaluateJavascript("document.activeElement.id",
                FoodOrderIdCallback(this))
            Log.e("NDKJDNK", "LKSL 1")
        } else if (s.contains("modal fade product-modal in")
            || s.contains("btn product-minus-btn tv-ctrl")
            || s.contains("product-options")
            || s.contains("form-control")
            || s.contains("btn btn-default btn-blue-bordered tv-ctrl")
            || s.contains("btn btn-primary btn-blue-bordered tv-ctrl")
            || s.contains("modal-body product-modal-body")
        ) {
            // The product modal or one of its controls: clicks the first default blue bordered
            // button.
            webView.evaluateJavascript(
                "document.getElementsByClassName(\"btn btn-default btn-blue-bordered tv-ctrl\")[0].click()",
                ClickDefaultBlueBorderedCallback)
            Log.e("NDKJDNK", "LKSL 2")
        } else if (s.contains("btn btn-grey btn-delete tv-ctrl")
            || s.contains("btn btn-blue btn-plus tv-ctrl")
            || s.contains("btn btn-grey btn-minus tv-ctrl")
            || s.contains("btn btn-grey btn-eccomerce tv-ctrl")
            || s.contains("btn btn-eccomerce dropdown-toggle tv-ctrl")) {
            // Cart item and dropdown controls: clicks the first grey eccomerce button.
            webView.evaluateJavascript(
                "document.getElementsByClassName(\"btn btn-grey btn-eccomerce tv-ctrl\")[0].click()",
                ClickEccomerceGreyCallback)
            Log.e("NDKJDNK", "LKSL 3")
        } else if (s.contains("confirm")
            || s.contains("cancel")) {
            // A confirm or cancel element: clicks the first element with class cancel.
            webView.evaluateJavascript("document.getElementsByClassName(\"cancel\")[0].click()",
                ClickCancelCallback)
            Log.e("NDKJDNK", "LKSL 4")
        } else {
            if (s.contains("category")) {
                // A category: clicks the menu icon and then focuses it, with both scripts queued
                // on the same WebView.
                webView.evaluateJavascript(
                    "document.getElementsByClassName(\"icon menu\")[0].click()",
                    ClickMenuCallback)
                webView.evaluateJavascript(
                    "document.getElementsByClassName(\"icon menu\")[0].focus()",
                    FocusMenuCallback)
                Log.e("NDKJDNK", "LKSL 5")

            } else {
                if (s.contains("icon menu")) {
                    // The menu icon itself is handed to the fragment's closeFoodOrderMenu together
                    // with this WebView.
                    fragment.closeFoodOrderMenu(webView)
                    Log.e("NDKJDNK", "LKSL 6 {$s}")
                } else {
                    Log.e("NDKJDNK", "LKSL 7")
                    fragment.goBack()
                    val imageView: ImageView = fragment.requireView()
                        .findViewById(R.id.halp_arrow_down)
                    imageView.alpha = 0.2f

                    val constraintLayout: ConstraintLayout = fragment.requireView()
                        .findViewById(R.id.tvIndecatorDown)
                    constraintLayout.isPressed = true
                }
            }
        }
    }

}
