/*
 * No-op ValueCallback; the JavaScript result string passed in is ignored.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback

internal object MenuIconClickCallback : ValueCallback<String> {
    override fun onReceiveValue(p0: String?) {
    }
}
