/*
 * Discards the string result of a JavaScript evaluation; nothing follows.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback

internal object CloseFoodOrderMenuCallback3Empty : ValueCallback<String> {
    override fun onReceiveValue(p0: String?) {
    }
}
