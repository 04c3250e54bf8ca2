/*
 * Scrolls the EPG grid down by offset, passing the grid's scrollX as the horizontal amount; posted
 * by the layout observer to align the grid with the channel list.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R

internal class EpgScrollRunnable(private val offset: Int, private val owner: HotOpenTvEpgLayoutObserver,
                                 private val t: Boolean) : Runnable {
    override fun run() {
        owner.activity.findViewById<RecyclerView>(R.id.epg_grid).scrollBy(
                owner.activity.findViewById<RecyclerView>(R.id.epg_grid).scrollX, offset)
    }
}
