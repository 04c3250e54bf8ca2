/*
 * Shared, stateless callback that discards the result of a dispatched key event script.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback

internal object DispatchKeyEventEmptyCallback : ValueCallback<String> {

    override fun onReceiveValue(s: String) {}

}
