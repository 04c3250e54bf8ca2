/*
 * Shared, stateless callback that discards the result of the cancel click script.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback

internal object ClickCancelCallback : ValueCallback<String> {

    override fun onReceiveValue(s: String) {}

}
