/*
 * Empty WebView result callback: any evaluated script's returned value is discarded.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback

internal object FocusFirstEccomerceCallback : ValueCallback<String> {
    override fun onReceiveValue(p0: String?) {
    }
}
