/*
 * Jumps the channel list to the number typed into moveToChannel and clicks and focuses that row.
 * It then hides the number input and clears the typed digits.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R

class MoveToChannelRunnable(private val activity: FMActivity) : Runnable {
    override fun run() {
        // Channel numbers are 1-based, so typing 12 targets adapter position 11, and empty input
        // goes to position 0. Non-numeric text makes toInt throw NumberFormatException.
        val position = if (activity.moveToChannel.isNullOrEmpty()) 0 else activity.moveToChannel.toInt() - 1
        activity.findViewById<RecyclerView>(R.id.channels_list)?.scrollToPosition(position)
        // Give the list time to lay out the target row before selecting it
        activity.handlerM3U?.postDelayed({
            // If the row is still not bound after 50 ms, this lookup returns null and nothing is
            // clicked.
            activity.findViewById<RecyclerView>(R.id.channels_list)
                ?.findViewHolderForAdapterPosition(position)
                ?.itemView
                ?.apply {
                    performClick()
                    requestFocus()
                }
        }, 50)
        activity.findViewById<TextView>(R.id.channelNumberInput).visibility = android.view.View.GONE
        // Clearing before the delayed click runs is harmless, because position was already
        // captured.
        activity.moveToChannel = ""
    }
}
