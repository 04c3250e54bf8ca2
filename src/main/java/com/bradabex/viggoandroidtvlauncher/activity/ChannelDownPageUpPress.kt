/*
 * Simulates one D-pad up press when run as an Anko async task; sendKeyDownUpSync blocks until the
 * key is handled and must not run on the main thread.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.app.Instrumentation
import android.view.KeyEvent
import org.jetbrains.anko.AnkoAsyncContext

object ChannelDownPageUpPress: Function1<AnkoAsyncContext<*>, Unit> {
    override fun invoke(asyncContext: AnkoAsyncContext<*>) {
        Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_UP)
    }
}
