/*
 * Shared, stateless callback that discards the result of the menu icon click script.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback

internal object ClickMenuCallback : ValueCallback<String> {

    override fun onReceiveValue(s: String) {}

}
