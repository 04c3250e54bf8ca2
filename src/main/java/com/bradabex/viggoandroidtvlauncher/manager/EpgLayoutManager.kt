/*
 * Lays out an EPG row, horizontal by default, emphasising the child nearest the centre. When
 * vertical, scrollVerticallyBy shrinks children by their distance from the centre; when
 * horizontal, scrollHorizontallyBy paints the centred child red and widens it to 300 before the
 * scroll, restoring the others.
 */
package com.bradabex.viggoandroidtvlauncher.manager

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.WeakHashMap

import kotlin.math.abs
import kotlin.math.min

import org.jetbrains.anko.backgroundColor

class EpgLayoutManager @JvmOverloads constructor(context: Context, orientation: Int = LinearLayoutManager.HORIZONTAL, reverseLayout: Boolean = false) : LinearLayoutManager(context, orientation, reverseLayout) {
    private val mShrinkAmount = 0.65f
    private val mShrinkDistance = 0.9f
    /**
     * Remembers each widened child's width so it can be put back; weak keys let detached views be
     * collected.
     */
    private val mOriginalWidths = WeakHashMap<View, Int>()

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // Returns 0 in horizontal orientation, so the list never scrolls vertically then.
        return if (orientation == RecyclerView.VERTICAL) {
            val scrolled = super.scrollVerticallyBy(dy, recycler, state)
            val midpoint = height / 2f
            val d0 = 0f
            val d1 = mShrinkDistance * midpoint
            val s0 = 1f
            val s1 = 1f - mShrinkAmount
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val childMidpoint = (getDecoratedBottom(child!!) + getDecoratedTop(child)) / 2f
                val d = min(d1, abs(midpoint - childMidpoint))
                // Linear from 1 at the centre down to 0.35 at 0.9 of half the height and beyond;
                // e.g. height 1000 gives midpoint 500 and d1 450, so a child centred at 275 has d
                // 225 and scale 1 - 0.65 * 0.5 = 0.675.
                val scale = s0 + (s1 - s0) * (d - d0) / (d1 - d0)
                child.scaleX = scale
                child.scaleY = scale
            }
            scrolled
        } else 0
    }


    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State?): Int {
        val midpoint = width / 2f
        val d1 = mShrinkDistance * midpoint


        for (i in 0 until childCount) {
            val child = getChildAt(i) as View
            val childMidpoint = ((getDecoratedRight(child) + getDecoratedLeft(child)) / 2f)
            // Half the child's width in integer pixels; a child counts as centred when the
            // viewport midpoint lies within this distance of its own midpoint.
            val t = ((getDecoratedRight(child) - getDecoratedLeft(child)) / 2)
            val d = min(d1, abs(midpoint - childMidpoint))

            //middle of the screen midpoint


            if (abs(midpoint - childMidpoint) < t) {
                child.backgroundColor = Color.RED
                // Saves the width only the first time, so later scroll events don't overwrite it
                // with 300.
                mOriginalWidths.getOrPut(child) { child.layoutParams.width }
                child.layoutParams.width = 300

            } else {
                child.scaleX = 1f
                mOriginalWidths.remove(child)?.let { child.layoutParams.width = it }
                child.backgroundColor = Color.TRANSPARENT

            }

        }
        // The scroll is applied after the highlight, so the test uses positions from before this
        // dx.
        return super.scrollHorizontallyBy(dx, recycler, state)
    }
}
