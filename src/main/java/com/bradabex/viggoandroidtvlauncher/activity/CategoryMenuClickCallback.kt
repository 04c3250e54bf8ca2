/*
 * Takes a string result and discards it; onReceiveValue has no statements.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.webkit.ValueCallback

internal object CategoryMenuClickCallback : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {

    }
}
