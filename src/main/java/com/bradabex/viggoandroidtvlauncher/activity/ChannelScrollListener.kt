/*
 * Keeps the EPG grid in step with the channel list by applying each scroll delta the list reports
 * to the grid as well, so the rows of both stay aligned.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log

import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem

internal class ChannelScrollListener(private val items: MutableList<M3UItem>, private val owner: ChannelListCallbacks<*>) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        Log.d("MyScroll", "dx $dx, dy $dy " +
                "  x ${recyclerView.x}, y ${recyclerView.computeVerticalScrollOffset()}" +
                "    ${recyclerView.computeVerticalScrollRange()}  ")
        super.onScrolled(recyclerView, dx, dy)
        // If the grid is not found, the safe call skips the scroll.
        owner.activity.findViewById<RecyclerView>(R.id.epg_grid)?.scrollBy(dx, dy)
    }
}
