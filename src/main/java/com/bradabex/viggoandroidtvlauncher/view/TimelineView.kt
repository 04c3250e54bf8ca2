/*
 * Draws a horizontal time axis for the interval from start to stop: a baseline, a tick with an
 * HH:mm label every 30 minutes, and a translucent vertical line at now. A time t maps to x = (t -
 * start) * delta, where delta is pixels per millisecond, set in onLayout and by setInterval and
 * setDefault. cal is the shared tick cursor: anchorCal resets it to the hour of start, onDraw
 * advances it and then anchors it again. setInterval, scrollTimeline and setDefault change the
 * window and invalidate, while redraw only refreshes now.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleInt: Int = 0
) :
    View(context, attrs, defStyleInt) {
    private val paint: Paint
    private val paintNow: Paint
    private val paintText: Paint

    /**
     * Default window: one hour either side of construction time, the same as setDefault gives.
     */
    private var start: Long = Date().time - 1000 * 60 * 60
    private var stop: Long = Date().time + 1000 * 60 * 60

    /**
     * Pixels per millisecond. It stays 0 until the first layout and is recomputed in onLayout
     * and whenever the interval is replaced.
     */
    private var delta = 0f

    var simpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    var time = 9
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Set at construction and refreshed only by redraw; onDraw does not read the clock.
     */
    var now: Long = Date().time
    var cal: Calendar

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = 5f
        }

        paintNow = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#88ffffff")
            style = Paint.Style.FILL_AND_STROKE
            strokeWidth = 5f
        }

        paintText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            textSize = 20f
        }

        cal = Calendar.getInstance()
        cal.time = Date(start)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
    }

    val startDate: Date
        get() = Date(start)

    val stopDate: Date
        get() = Date(stop)

    /**
     * Re-anchors cal to the hour of the new start and recomputes delta for the new span.
     */
    fun setInterval(start: Long, stop: Long) {
        this.start = start
        this.stop = stop
        delta = this.width.toFloat() / (stop - start)
        anchorCal()
        invalidate()
    }

    fun scrollTimeline(minutes: Int) {
        // Both ends move by the same amount, so the span, and with it delta, is unchanged.
        start += minutes * 60 * 1000
        stop += minutes * 60 * 1000
        anchorCal()
        invalidate()
    }

    fun setDefault() {
        start = Date().time - 1000 * 60 * 60
        stop = Date().time + 1000 * 60 * 60
        delta = this.width.toFloat() / (stop - start)
        anchorCal()
        invalidate()
    }

    /** Anchors cal at the hour of start: minutes and seconds zeroed, as at construction. */
    private fun anchorCal() {
        cal = Calendar.getInstance()
        cal.time = Date(start)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
    }

    fun redraw() {
        now = Date().time
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // pixels per millisecond of the visible interval
        delta = this.width.toFloat() / (stop - start)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawLine(0f, 0f, this.measuredWidth.toFloat(), 0f, paint)

        Log.d("TimelineView", "nn = " + (((cal.time.time) * delta)) + " " + (this.measuredWidth.toFloat()))
        // one tick with a time label every 30 minutes
        while (((cal.time.time - start) * delta) < this.measuredWidth) {
            cal.add(
                Calendar.MINUTE, 30
            )

            canvas.drawLine(
                ((cal.time.time - start) * delta), 0f, ((cal.time.time - start) * delta),
                30f, paint
            )

            canvas.drawText(
                simpleDateFormat.format(cal.time),
                ((cal.time.time - start) * delta), 30f, paintText
            )


        }

        // Resets the cursor so the next draw starts again from the hour of start.
        anchorCal()

        // The now line spans the full height; if now lies outside the window, its x falls off the
        // view.
        canvas.drawLine(((now - start) * delta), 0f, ((now - start) * delta), this.measuredHeight.toFloat(), paintNow)
    }
}
