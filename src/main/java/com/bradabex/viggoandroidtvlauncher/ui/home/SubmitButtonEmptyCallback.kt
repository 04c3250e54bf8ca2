/*
 * Shared, stateless callback that discards the result of the submit button click.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.webkit.ValueCallback

internal object SubmitButtonEmptyCallback : ValueCallback<String> {

    override fun onReceiveValue(s: String) {}

}
