/*
 * Handles a string returned by a web view script: when it contains "0", it focuses the first two
 * green buttons, then reads the focused element's id and either goes back in the activity and
 * updates the down indicator or clicks the first grey button; otherwise it clicks the first menu
 * icon.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bradabex.viggoandroidtvlauncher.R

class BradabexScrollMainActivityCloseFoodOrderMenu1(
  private val activity: BradabexScrollMainActivity,
  private val webView: WebView
) : ValueCallback<String> {
  override fun onReceiveValue(isDishFocused: String) {
    // The match is by substring, so a value like "10" also takes this branch.
    if (isDishFocused.contains("0")) {
      webView.evaluateJavascript("document.getElementsByClassName(\"btn btn-green btn-eccomerce tv-ctrl\")[0].focus()"
      ) {
      }
      webView.evaluateJavascript("document.getElementsByClassName(\"btn btn-green btn-eccomerce tv-ctrl\")[1].focus()") {
      }
      webView.evaluateJavascript("document.activeElement.id"
      ) { isKeyBoardOnTap ->
        if (isKeyBoardOnTap.contains("buy-button")) {
          activity.goBack()
          activity.findViewById<ImageView>(R.id.halp_arrow_down).setAlpha(0.2F)
          activity.findViewById<ConstraintLayout>(R.id.tvIndecatorDown).isPressed = true
        }else{
          webView.evaluateJavascript("document.getElementsByClassName(\"btn btn-grey btn-eccomerce tv-ctrl\")[0].click()",
          ) {
          }
        }
      }
    } else {
      webView.evaluateJavascript("document.getElementsByClassName(\"icon menu\")[0].click()",
      ) {
      }
    }
  }
}
