/*
 * Receives the result of the click script that FoodOrderElementIdCallback runs, and discards it.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.webkit.ValueCallback

internal object FoodOrderSubmitCallback : ValueCallback<String?> {
    override fun onReceiveValue(value: String?) {

    }
}
