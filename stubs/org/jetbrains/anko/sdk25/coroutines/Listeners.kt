// Stand-in for Anko's coroutine listeners (org.jetbrains.anko.sdk25.coroutines, anko-sdk25-coroutines;
// not served): only onFocusChange and onTouch, which the launcher calls. Each event launches the
// suspend handler in a coroutine on [context] (the main thread by default).
package org.jetbrains.anko.sdk25.coroutines

import android.view.MotionEvent
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

fun View.onFocusChange(
    context: CoroutineContext = Dispatchers.Main,
    handler: suspend CoroutineScope.(v: View, hasFocus: Boolean) -> Unit
) {
    setOnFocusChangeListener { v, hasFocus ->
        GlobalScope.launch(context) { handler(v, hasFocus) }
    }
}

/** The listener answers [returnValue] at once; the handler runs afterwards in its coroutine. */
fun View.onTouch(
    context: CoroutineContext = Dispatchers.Main,
    returnValue: Boolean = false,
    handler: suspend CoroutineScope.(v: View, event: MotionEvent) -> Unit
) {
    setOnTouchListener { v, event ->
        val copy = MotionEvent.obtain(event) // the caller recycles its event before the handler runs
        GlobalScope.launch(context) { handler(v, copy) }
        returnValue
    }
}
