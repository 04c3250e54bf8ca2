/*
 * Draws a horizontal strip of EPG programmes for a time window from `start` to `stop`, both in
 * epoch milliseconds. `calculateSegment` copies the `source` items that overlap the window into
 * `segment`. `delta` converts milliseconds to pixels, and `onDraw` places one rounded box per item
 * with its time range, name and date. `updateTime` replaces the window, and `goTo` slides it over
 * 500 ms. `delta` depends on the view width, so it is only meaningful once `onLayout` or
 * `updateTime` has run after layout. Assigning `source` does not refilter on its own; only
 * `calculateSegment`'s callers (init, `updateTime`, `goTo`) rebuild `segment`.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.model.tv.TvStyle
import com.bradabex.viggoandroidtvlauncher.tv.EpgItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class EpgSegmentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleInt: Int = 0,
    source: List<EpgItem>? = null
) : View(context, attrs, defStyleInt) {

    /**
     * Rebuilt as a fresh list on every `calculateSegment`, holding the overlapping items in
     * `source` order.
     */
    private var segment: MutableList<EpgItem>? = null
    var source: List<EpgItem>? = source
    /**
     * The default window runs one hour either side of construction time; 1000 * 60 * 60 is
     * 3,600,000 ms.
     */
    private var start = Date().time - 1000 * 60 * 60
    private var stop = Date().time + 1000 * 60 * 60
    /**
     * These hold colour resource ids, not ARGB values, because every use passes them through
     * `resources.getColor`; `setEpgColor` copies `TvStyle` values into them, so those must be
     * resource ids too.
     */
    private var COLOR_RECT_FILL_DEFAULT = R.color.channel_default
    private var COLOR_RECT_FILL_SELECTED = R.color.channel_selected

    /**
     * The segment and delta are both recalculated here.
     */
    fun updateTime(start: Long, stop: Long) {
        // `delta` uses the current width, so a call made before layout gives 0 until `onLayout`
        // recomputes it; if `stop` equals `start`, the division gives an infinite or NaN `delta`.
        this.start = start
        this.stop = stop
        delta = (width.toFloat() / (stop - start))
        calculateSegment()
        invalidate()
    }

    fun getStartDate(): Date = Date(start)
    fun getStopDate(): Date = Date(stop)

    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        .apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Calendar and duration labels use the device's default time zone, so item times (epoch
     * milliseconds, which `SimpleDateFormat` accepts as a `Number`) show as local time.
     */
    val dateFormatCalendar =
        SimpleDateFormat("dd.MM", Locale.getDefault())
            .apply { timeZone = TimeZone.getDefault() }
    val dateFormatDuration =
        SimpleDateFormat("HH:mm", Locale.getDefault())
            .apply { timeZone = TimeZone.getDefault() }

    /**
     * Both fill paints are rebuilt because each `Paint` took its colour when it was created; the
     * stroke and text paints stay white.
     */
    fun setEpgColor(tvStyle: TvStyle) {
        COLOR_RECT_FILL_DEFAULT = tvStyle.epgColor.default
        paintRectFill =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                color =
                    resources.getColor(COLOR_RECT_FILL_DEFAULT)
                style =
                    Paint.Style.FILL
            }
        COLOR_RECT_FILL_SELECTED = tvStyle.epgColor.selected
        paintSelectedRect =
            Paint(Paint.ANTI_ALIAS_FLAG)
                .apply {
                    color =
                        resources.getColor(COLOR_RECT_FILL_SELECTED)
                    style =
                        Paint.Style.FILL
                }
        invalidate()
    }

    /**
     * Created at construction from the default resource; `setEpgColor` later swaps the whole
     * object.
     */
    private var paintRectFill =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color =
                resources.getColor(COLOR_RECT_FILL_DEFAULT)
            style =
                Paint.Style.FILL
        }

    /**
     * A 3px white outline, drawn only around the selected item that is currently airing.
     */
    private val paintRectStroke =
        Paint(Paint.ANTI_ALIAS_FLAG)
            .apply {
                color =
                    Color.WHITE
                style =
                    Paint.Style.STROKE
                strokeWidth = 3F
            }

    private var paintSelectedRect =
        Paint(Paint.ANTI_ALIAS_FLAG)
            .apply {
                color =
                    resources.getColor(COLOR_RECT_FILL_SELECTED)
                style =
                    Paint.Style.FILL
            }

    /**
     * Draws the 12sp time-range and date lines; `textPaintSecondary` has the same size, so
     * ellipsizing with it measures the same widths that this paint draws.
     */
    private val paintSecondaryText =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color =
                Color.WHITE
            style =
                Paint.Style.FILL
            textSize =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    12F,
                    context.resources.displayMetrics
                )
        }

    /**
     * Draws the 18sp programme name; `textPaint` matches it for measuring.
     */
    private val paintPrimaryText =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color =
                Color.WHITE
            style =
                Paint.Style.FILL
            textSize =
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    18F,
                    context.resources.displayMetrics
                )
        }

    private var canAnimate = true

    /**
     * Pixels per millisecond of the window, set in onLayout and updateTime. Example: a 1200px view over 2 hours
     * gives 1200 / 7,200,000 ≈ 0.000167.
     */
    private var delta = 0F

    /**
     * When true, the item that contains the current time gets the selected fill and outline, and
     * every other item keeps the plain fill.
     */
    var mSelected = false

    val textPaint = TextPaint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            18f,
            context.resources.displayMetrics
        )
        textAlign = Paint.Align.LEFT
        isLinearText = true
    }

    val textPaintSecondary = TextPaint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
        textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            12f,
            context.resources.displayMetrics
        )
        textAlign = Paint.Align.LEFT
        isLinearText = true
    }
    /**
     * Refreshed on every `onDraw`, so the "currently airing" test follows the clock.
     */
    lateinit var now: Date
    /**
     * `mPdp` is the pixel count for 1dp, and `cornerRad` is 8dp in pixels; both are assigned in
     * init because they need display metrics.
     */
    val mPdp: Float
    val cornerRad: Float
    val rectF: RectF
    val path: Path

    /**
     * Runs after the property initializers above it, so a `source` passed to the constructor is
     * already set and is filtered here.
     */
    init {
        Log.d("EpgSegmentView", "init")
        calculateSegment()
        invalidate()
        now = Date()
        mPdp = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            1f,
            context.resources.displayMetrics
        );
        cornerRad = 8F * mPdp
        rectF = RectF()
        path = Path()
    }


    /**
     * Keeps an item if its start or end falls inside the window, or if the window's start or stop
     * falls inside the item, with all bounds inclusive. Example: for a 10:00–12:00 window,
     * 09:00–13:00 passes the third test, 12:00–12:30 passes the first because 12:00 ≤ stop, and
     * 08:00–09:00 is dropped.
     */
    private fun calculateSegment() {
        segment = ArrayList()
        source?.let { items ->
            Log.d("EpgSegmentView", "result?.start = $start result?.stop $stop \$")
            items.forEach {
                if (it != null) {
                    if (
                        start <= it.start && stop >= it.start ||
                        start <= it.end && stop >= it.end ||
                        it.start <= start && it.end >= start ||
                        it.start <= stop && it.end >= stop
                    ) {
                        segment?.add(it)
                    }
                }
            }
        }
        Log.d("EpgSegmentView", "segment cteated $segment")
    }

    /**
     * Animates an offset from 0 to minutes × 60,000 ms and adds only the change since the last
     * frame, so the whole window shifts by exactly that amount. Example: `goTo(30)` moves it
     * 1,800,000 ms later, and negative minutes move it earlier. The window length stays the same,
     * so `delta` is untouched. Each call keeps its own `lastValue`, so overlapping calls add their
     * shifts. The product is Int arithmetic, so beyond about 35,791 minutes it overflows.
     */
    fun goTo(minutes: Int) {
        canAnimate = false
        var lastValue = 0;
        val animator = ValueAnimator.ofInt(0, minutes * 60 * 1000)
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            val animatedValue = value - lastValue
            lastValue = value
            start += animatedValue
            stop += animatedValue
            calculateSegment()
            invalidate()

        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // A final refilter and redraw after the last frame, at the window's end position.
            override fun onAnimationEnd(animation: Animator) {
                canAnimate = true
                calculateSegment()
                invalidate()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })
        animator.duration = 500
        animator.start()
    }

    /**
     * The left and right pixel edges of the item currently being drawn, reused for each item in
     * `onDraw`.
     */
    var mStart=0.0f
    var mStop=0.0f;

    /**
     * Recomputes `delta` once the real width is known; before the first layout the width is 0.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        delta = (width.toFloat() / (stop - start))
    }

    /**
     * Returns the 8 radii that `Path.addRoundRect` reads as x/y pairs for the top-left, top-right,
     * bottom-right and bottom-left corners. A box cut off at the left edge (start ≤ 0) gets square
     * left corners, and one reaching the right edge gets square right corners. A box spanning the
     * full width is square everywhere.
     */
    fun getCorners(start: Float, stop: Float): FloatArray {
        return if (start <= 0 && stop >= measuredWidth) {
            floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        } else if (start <= 0) {
            floatArrayOf(
                0f, 0f,
                cornerRad, cornerRad, cornerRad, cornerRad, 0f, 0f
            )
        } else if (stop >= measuredWidth) {
            floatArrayOf(
                cornerRad, cornerRad, 0f, 0f, 0f, 0f,
                cornerRad, cornerRad
            )
        } else {
            floatArrayOf(
                cornerRad, cornerRad, cornerRad, cornerRad, cornerRad, cornerRad,
                cornerRad, cornerRad
            )
        }
    }

    /**
     * With no overlapping items, it draws one full-width box with placeholder text whose baseline
     * is at height/2 plus a quarter of the text size, which roughly centres it.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        Log.d("EpgSegmentView", "onDraw $segment is selected $mSelected")
        now = Date()
        path.reset()
        val infoPadding = 5F
        if (segment.isNullOrEmpty()) {
            canvas?.drawRect(
                0f,
                infoPadding * mPdp,
                measuredWidth.toFloat(),
                measuredHeight - infoPadding * mPdp,
                paintRectFill
            )
            canvas?.drawText(
                "No Epg info",
                10F,
                ((paintPrimaryText.textSize / 4) + measuredHeight / 2f),
                paintPrimaryText
            )
        } else {
            canvas?.apply {
                segment?.forEach {
                    path.reset()
                    val infoTitle = "${dateFormatDuration.format(it.start)}-${
                        dateFormatDuration.format(
                            it.end
                        )
                    }"
                    // Items that start before the window are pinned to x = 0; others get a 2dp
                    // gap. Example: with `delta` ≈ 0.000167, an item starting 30 minutes in lands
                    // at about 300px plus 2dp.
                    mStart = if (it.start - start > 0) {
                        (it.start - start) * delta + mPdp * 2f
                    } else 0F


                    // Leaves a 2dp gap on the right unless the end lands exactly on the view's
                    // width; an item that ends after the window gives an `mStop` past the width,
                    // and `getCorners` squares that side.
                    mStop = if ((it.end - start) * delta != measuredWidth.toFloat()) {
                        (it.end - start) * delta - mPdp * 2f
                    } else (it.end - start) * delta


                    path.reset()
                    // The current time must fall strictly inside the item. The selected fill and
                    // the outline come from the same rectangle, and the path is rebuilt between
                    // the two draws.
                    if (mSelected && it.start < now.time && now.time < it.end) {
                                    rectF.set(
                                                  mStart,
                                  infoPadding * mPdp,
                                    mStop,
                                   measuredHeight - infoPadding * mPdp,
                               )

                         path.addRoundRect(
                             rectF,
                              getCorners(mStart, mStop),
                                Path.Direction.CW
                               )
             canvas.drawPath(path, paintSelectedRect)
               path.close()
                            path.reset()
                      path.addRoundRect(
                          rectF,
                           getCorners(mStart, mStop),
                          Path.Direction.CW
                          )
             canvas.drawPath(path, paintRectStroke)
                              path.close()

                    } else {
                        rectF.set(
                            mStart,
                            infoPadding * mPdp,
                            mStop,
                            measuredHeight - infoPadding * mPdp,
                        )
                        path.addRoundRect(
                            rectF, getCorners(mStart, mStop), Path.Direction.CW
                         )
                        canvas.drawPath(path, paintRectFill)
                        path.close()
                    }
                    // Cut with an ellipsis to the box width less the 10px left inset used when
                    // drawing, so narrow boxes show shortened text.
                    val programmeTitle = TextUtils.ellipsize(
                        infoTitle,
                        textPaintSecondary,
                        mStop - mStart - 10F,
                        TextUtils.TruncateAt.END
                    ) as CharSequence


                    // The top line's baseline sits one text size below the top padding.
                    canvas.drawText(
                        programmeTitle,
                        0,
                        programmeTitle.length,
                        mStart + 10F,
                        infoPadding * mPdp + paintSecondaryText.textSize,
                        paintSecondaryText
                    )
                    // Uses placeholder text when the item has no name; the margin is 12px here
                    // instead of 10px.
                    val infoName = if (it.name.isNullOrEmpty()) {
                        TextUtils.ellipsize(
                            "No Epg info",
                            textPaint,
                            mStop - mStart - 12F,
                            TextUtils.TruncateAt.END
                        ) as CharSequence
                    } else {
                        TextUtils.ellipsize(
                            it.name,
                            textPaint,
                            mStop - mStart - 12F,
                            TextUtils.TruncateAt.END
                        ) as CharSequence
                    }

                    // The name is drawn around the vertical centre, using the same offset as the
                    // empty-state text.
                    canvas.drawText(
                        infoName,
                        0,
                        infoName!!.length,
                        mStart + 10F,
                        (measuredHeight / 2f + (paintPrimaryText.textSize / 4)),
                        paintPrimaryText
                    )

                    val infoDate = TextUtils.ellipsize(
                        dateFormatCalendar.format(it.start),
                        textPaintSecondary,
                        mStop - mStart - 10F,
                        TextUtils.TruncateAt.END
                    ) as CharSequence

                    // The date line's baseline is 10px above the bottom padding.
                    canvas.drawText(
                        infoDate,
                        0,
                        infoDate.length,
                        mStart + 10F,
                        measuredHeight - (infoPadding * mPdp + 10F),
                        paintSecondaryText
                    )
                }
            }
        }


    }




}
