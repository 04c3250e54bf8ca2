/*
 * Injects one D-pad down press and release through Instrumentation, waiting until it is delivered;
 * the Anko async receiver is unused.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.app.Instrumentation
import android.view.KeyEvent

import org.jetbrains.anko.AnkoAsyncContext

internal object HotOpenTvDpadDownSender : (AnkoAsyncContext<HotOpenTvActivity>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<HotOpenTvActivity>) {
        val inst = Instrumentation()
        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_DOWN)
    }
}
