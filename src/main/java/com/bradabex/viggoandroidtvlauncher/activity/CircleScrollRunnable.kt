/*
 * Nudges the circle menu by asking its CustomLayoutManager to scroll horizontally by zero pixels,
 * with a null recycler and state. OnCreateMessagesObserver posts this 100 ms after a message
 * update.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager

/**
 * Making a small scrolling of the scrolling circle
 */
internal class CircleScrollRunnable(private val observer: OnCreateMessagesObserver) : Runnable {
    override fun run() {
        (observer.activity.findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).scrollHorizontallyBy(0, null, null)
    }
}
