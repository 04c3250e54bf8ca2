/*
 * Jumps to a typed channel number: scrolls the list there, clicks the row 50 ms later once it is
 * laid out, then hides the number input and clears the digits.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R

internal class HotOpenTvMoveToChannelRunnable(val activity: HotOpenTvActivity) : Runnable {

    override fun run() {
        // Typed numbers are 1-based: "12" gives position 11; an empty entry gives position 0.
        val chan = if (!activity.moveToChannel.isNullOrEmpty())
            activity.moveToChannel.toString().toInt() - 1 else 0
        activity.findViewById<RecyclerView>(R.id.channels_list)?.scrollToPosition(chan)
        activity.handlerM3U?.postDelayed(ChannelClickRunnable(this, chan), 50)
        val textView = activity.findViewById<TextView>(R.id.channelNumberInput)
        textView.visibility = View.GONE
        activity.moveToChannel = ""
    }
}
