/*
 * Shared, stateless callback that discards the result of the blue bordered button click.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback

internal object ClickDefaultBlueBorderedCallback : ValueCallback<String> {

    override fun onReceiveValue(s: String) {}

}
