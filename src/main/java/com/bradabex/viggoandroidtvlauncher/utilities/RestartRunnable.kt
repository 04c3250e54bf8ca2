/*
 * Runnable that calls Bradabex.startHome with the context it was built with.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context

class RestartRunnable(private val context: Context) : Runnable {
    override fun run() {
        Bradabex.startHome(context)
    }
}
