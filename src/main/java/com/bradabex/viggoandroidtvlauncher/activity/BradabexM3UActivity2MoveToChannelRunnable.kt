/*
 * Jumps the channel list to the number held in moveToChannel, then clicks and focuses that row,
 * hides the number input and clears the typed value.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R

class BradabexM3UActivity2MoveToChannelRunnable(private val activity: BradabexM3UActivity2) : Runnable {
    override fun run() {
        // Channel numbers are 1-based, so a typed "12" gives adapter position 11; an empty or null
        // entry falls back to the first row.
        val pos = if (activity.moveToChannel.isNullOrEmpty()) {
            0
        } else {
            activity.moveToChannel.toInt() - 1
        }

        activity.findViewById<RecyclerView>(R.id.channels_list)?.scrollToPosition(pos)

        // The 50 ms delay lets the list lay out the scrolled-to row first; before that,
        // findViewHolderForAdapterPosition can return null and nothing is clicked.
        activity.handlerM3U?.postDelayed({
            activity.findViewById<RecyclerView>(R.id.channels_list)?.findViewHolderForAdapterPosition(pos)?.itemView?.apply {
                performClick()
                requestFocus()
            }
        }, 50)

        activity.findViewById<TextView>(R.id.channelNumberInput).visibility = View.GONE
        activity.moveToChannel = ""
    }
}
