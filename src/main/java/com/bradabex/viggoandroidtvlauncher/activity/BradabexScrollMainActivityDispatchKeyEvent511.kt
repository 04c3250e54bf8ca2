/*
 * Accepts and ignores the string result of a web view script evaluation.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.webkit.ValueCallback

object BradabexScrollMainActivityDispatchKeyEvent511 : ValueCallback<String> {
  override fun onReceiveValue(s: String) {
  }
}
