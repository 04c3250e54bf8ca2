/*
 * Between activate and deactivate, the view rewrites its own text with the current time from a
 * runnable that posts itself again on the view's queue.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.util.AttributeSet
import com.bradabex.viggoandroidtvlauncher.interfaces.Dynamic
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows the time as HH:mm while active, refreshed at the start of every second.
 */
class BradabexDigitalClock : BradabexTextView, Dynamic {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    private val tick: Runnable = object : Runnable {
        override fun run() {
            text = timeFormat.format(Date())
            // Waits until the next whole second: at a clock reading ending in 345 ms, the delay is
            // 655 ms.
            postDelayed(this, 1000 - System.currentTimeMillis() % 1000)
        }
    }

    override fun activate() {
        // Removing any pending tick first keeps a second activate from starting a second chain of
        // updates.
        removeCallbacks(tick)
        tick.run()
    }

    override fun deactivate() {
        removeCallbacks(tick)
    }
}
