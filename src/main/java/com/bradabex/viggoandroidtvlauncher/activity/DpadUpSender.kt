/*
 * Injects one D-pad up press and release through Instrumentation. It runs in an Anko async block
 * because sendKeyDownUpSync refuses the main thread.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.app.Instrumentation
import android.view.KeyEvent
import org.jetbrains.anko.AnkoAsyncContext

object DpadUpSender : (AnkoAsyncContext<FMActivity>) -> Unit {
    override fun invoke(ac: AnkoAsyncContext<FMActivity>) {
        val inst = Instrumentation()
        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_UP)
    }
}
