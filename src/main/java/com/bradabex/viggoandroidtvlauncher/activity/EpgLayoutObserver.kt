/*
 * Acts on a Boolean signal. Only true triggers any work, while false or null are logged and
 * ignored. On true, the EPG grid is shifted by the channel list's vertical offset after a delay.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R

class EpgLayoutObserver<T>(private val activity: FMActivity) : Observer<Boolean> {
    override fun onChanged(t: Boolean?) {
        Log.d("EPGOnLayout", " t " + t.toString())
        if (t == true) {
            Log.d("EPGOnLayout", " t " + t.toString())
            // The offset is sampled now, not when the delayed block runs, so scrolling during the
            // next second is not included.
            val channelsList = activity.findViewById<RecyclerView>(R.id.channels_list)
                .computeVerticalScrollOffset()
            // Align the EPG grid with the channel list's current scroll offset
            activity.handlerM3U?.postDelayed({
                // scrollBy is relative. The grid's own scrollX is reused for x and the full
                // sampled offset is added to y, so alignment holds only if the grid starts at
                // offset 0. Nothing is posted when handlerM3U is null.
                activity.findViewById<RecyclerView>(R.id.epg_grid)
                    .scrollBy(activity.findViewById<RecyclerView>(R.id.epg_grid).scrollX, channelsList)
            }, 1000)
            Log.d("EPGOnLayout", " pos " + channelsList)
        }
    }
}
