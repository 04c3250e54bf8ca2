/*
 * Clicks and focuses the channel row at position chan; if that row has no view holder yet because
 * it is not laid out, nothing happens.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R

internal class ChannelClickRunnable(private val owner: HotOpenTvMoveToChannelRunnable, private val chan: Int) : Runnable {

    override fun run() {
        owner.activity.findViewById<RecyclerView>(R.id.channels_list)?.findViewHolderForAdapterPosition(chan)?.itemView?.apply {
            performClick()
            requestFocus()
        }
    }
}
