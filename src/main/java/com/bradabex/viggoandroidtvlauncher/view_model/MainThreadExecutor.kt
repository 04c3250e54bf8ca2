/*
 * Runs each submitted Runnable on the Android main thread by posting it to a Handler bound to the
 * main Looper.
 */
package com.bradabex.viggoandroidtvlauncher.view_model

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class MainThreadExecutor : Executor {

    private val mHandler =
        Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        mHandler.post(command)
    }
}
