/*
 * Shared, stateless callback that discards the result of the menu icon focus script.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback

internal object FocusMenuCallback : ValueCallback<String> {

    override fun onReceiveValue(s: String) {}

}
