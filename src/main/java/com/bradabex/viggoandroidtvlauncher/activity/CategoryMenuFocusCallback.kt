package com.bradabex.viggoandroidtvlauncher.activity

import android.webkit.ValueCallback

/**
 * Accepts a script result, including null, and ignores it.
 */
internal object FoodOrderCallback6 : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {

    }
}
