/*
 * Reacts to a layout signal by reading how far the channel list has scrolled vertically. One
 * second later it scrolls the EPG grid by that offset. Null or false values are only logged.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R

class BradabexM3UActivity2EpgLayoutObserver(private val activity: BradabexM3UActivity2) : Observer<Boolean?> {
    override fun onChanged(t: Boolean?) {
        Log.d("EPGOnLayout", " t " + t)
        if (t == true) {
            Log.d("EPGOnLayout", " t " + t)
            val pos = activity.findViewById<RecyclerView>(R.id.channels_list).computeVerticalScrollOffset()
            activity.handlerM3U?.postDelayed({
                // scrollBy is relative, so the grid moves down by pos pixels from wherever it
                // already stands, and sideways by its own current scrollX.
                activity.findViewById<RecyclerView>(R.id.epg_grid).scrollBy(activity.findViewById<RecyclerView>(R.id.epg_grid).scrollX, pos)
            }, 1000)
            Log.d("EPGOnLayout", " pos " + pos)
        }

    }
}
