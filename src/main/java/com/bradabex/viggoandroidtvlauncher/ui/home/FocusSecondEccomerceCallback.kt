/*
 * Accepts a nullable script result from WebView and does nothing.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback

internal object FocusSecondEccomerceCallback : ValueCallback<String?> {
    override fun onReceiveValue(p0: String?) {
    }
}
