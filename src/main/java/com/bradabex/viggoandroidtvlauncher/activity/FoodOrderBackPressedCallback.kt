/*
 * Reacts to a string returned by WebView script evaluation, matching class-name substrings in it
 * to pick one step: click or focus a page control through another script, close the food-order
 * menu, or navigate back. The branches are tested top to bottom and only the first match runs, so
 * their order decides what happens to a value holding several names. Each script call passes its
 * own result to a separate callback object, and the element-id case hands the activity and WebView
 * on to FoodOrderElementIdCallback.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bradabex.viggoandroidtvlauncher.R

class FoodOrderBackPressedCallback(private val activity: BradabexScrollMainActivity, private val webView: WebView): ValueCallback<String> {
    override fun onReceiveValue(value: String) {
        when {
            value.contains("btn btn-green btn-eccomerce tv-ctrl") -> {
                // This branch makes no decision itself; the next step depends on the focused
                // element's id, read by a second script.
                webView.evaluateJavascript("document.activeElement.id",
                        FoodOrderElementIdCallback(activity, webView))
                Log.e("NDKJDNK", "LKSL 1")
            }
            value.contains("modal fade product-modal in")
                    || value.contains("btn product-minus-btn tv-ctrl")
                    || value.contains("product-options")
                    || value.contains("form-control")
                    || value.contains("btn btn-default btn-blue-bordered tv-ctrl")
                    || value.contains("btn btn-primary btn-blue-bordered tv-ctrl")
                    || value.contains("modal-body product-modal-body")-> {
                // Any of these modal or product-option classes leads to clicking the first match,
                // index 0, of the blue-bordered default button class.
                webView.evaluateJavascript("document.getElementsByClassName(\"btn btn-default btn-blue-bordered tv-ctrl\")[0].click()",
                        BlueBorderedClickCallback)
                Log.e("NDKJDNK", "LKSL 2")
            }
            value.contains("btn btn-grey btn-delete tv-ctrl")
                    || value.contains("btn btn-blue btn-plus tv-ctrl")
                    || value.contains("btn btn-grey btn-minus tv-ctrl")
                    || value.contains("btn btn-grey btn-eccomerce tv-ctrl")
                    || value.contains("btn btn-eccomerce dropdown-toggle tv-ctrl")-> {
                webView.evaluateJavascript("document.getElementsByClassName(\"btn btn-grey btn-eccomerce tv-ctrl\")[0].click()",
                        EccomerceGreyClickCallback)
                Log.e("NDKJDNK", "LKSL 3")
            }
            // Plain substring test: a value with "confirm" or "cancel" anywhere in it, including
            // inside a longer name, lands here.
            value.contains("confirm") || value.contains("cancel") -> {
                webView.evaluateJavascript("document.getElementsByClassName(\"cancel\")[0].click()",
                        CancelClickCallback)
                Log.e("NDKJDNK", "LKSL 4")
            }
            // Both scripts are queued in this order, so the menu icon is clicked before it is
            // focused.
            value.contains("category") -> {
                webView.evaluateJavascript("document.getElementsByClassName(\"icon menu\")[0].click()",
                        CategoryMenuClickCallback)
                webView.evaluateJavascript("document.getElementsByClassName(\"icon menu\")[0].focus()",
                        CategoryMenuFocusCallback)
                Log.e("NDKJDNK", "LKSL 5")
            }
            // Reached only when the value lacks "category" and every earlier name.
            value.contains("icon menu") -> {
                activity.closeFoodOrderMenu(webView)
                Log.e("NDKJDNK", "LKSL 6 {$value}")
            }
            else -> {
                Log.e("NDKJDNK", "LKSL 7")
                // No known class matched, so the activity navigates back, the down arrow is dimmed
                // to 0.2 alpha and its indicator is shown as pressed.
                activity.goBack()
                val imageView = activity.findViewById<ImageView>(R.id.halp_arrow_down)
                imageView.alpha = 0.2f
                val vincatorDow = activity.findViewById<ConstraintLayout>(R.id.tvIndecatorDown)
                vincatorDow.isPressed = true
            }
        }
    }

}
