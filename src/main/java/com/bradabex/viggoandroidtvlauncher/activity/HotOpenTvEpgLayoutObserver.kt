/*
 * Reacts to a layout flag: when it turns true, reads how far the channel list has scrolled and,
 * one second (1000 ms) later, scrolls the EPG grid by that much so both line up.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R

internal class HotOpenTvEpgLayoutObserver(val activity: HotOpenTvActivity) : Observer<Boolean> {

    override fun onChanged(t: Boolean?) {
        Log.d("EPGOnLayout", " t " + t)
        // Null and false values are ignored.
        t?.let {
            if (t) {
                Log.d("EPGOnLayout", " t " + t)
                val pos = activity.findViewById<RecyclerView>(R.id.channels_list).computeVerticalScrollOffset()
                activity.handlerM3U?.postDelayed(EpgScrollRunnable(pos, this, t), 1000)
                Log.d("EPGOnLayout", " pos " + pos)
            }
        }
    }
}
