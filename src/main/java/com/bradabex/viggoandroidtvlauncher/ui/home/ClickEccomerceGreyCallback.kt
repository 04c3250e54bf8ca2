/*
 * Shared, stateless callback that discards the result of the grey eccomerce button click.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback

internal object ClickEccomerceGreyCallback : ValueCallback<String> {

    override fun onReceiveValue(s: String) {}

}
