package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.util.AttributeSet
import com.bradabex.viggoandroidtvlauncher.interfaces.Dynamic
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shows today's date, e.g. "Wed, Dec 16", while active; refreshed at the start of every minute so
 * it turns over at midnight.
 */
class BradabexDateText : BradabexTextView, Dynamic {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private val dateFormat = SimpleDateFormat("EEE, MMM dd", Locale.getDefault())

    private val tick: Runnable = object : Runnable {
        override fun run() {
            text = dateFormat.format(Date())
            postDelayed(this, 60000 - System.currentTimeMillis() % 60000)
        }
    }

    override fun activate() {
        removeCallbacks(tick)
        tick.run()
    }

    override fun deactivate() {
        removeCallbacks(tick)
    }
}
