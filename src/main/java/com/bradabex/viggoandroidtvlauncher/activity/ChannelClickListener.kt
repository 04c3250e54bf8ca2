/*
 * Handles a click on a channel row: restarts the delayed fullscreen timer when the row is not the
 * current channel, moves the selection highlight from the previously selected row to this one, and
 * points the EPG grid at the same index. The adapter's selectedView is the state that links one
 * click to the next.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.EPGAdapter
import com.bradabex.viggoandroidtvlauncher.adapter.M3UListAdapter2
import com.bradabex.viggoandroidtvlauncher.manager.ChannelManager
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem

internal class ChannelClickListener(
    private val listView: RecyclerView,
    private val items: MutableList<M3UItem>,
    private val owner: ChannelListCallbacks<HotOpenTvActivity>
) : (View, Int) -> Unit {
    override fun invoke(v: View, i: Int) {
        // The row's tag must be an M3UItem, or the cast throws.
        if (ChannelManager.currentChannel.value != v.tag as M3UItem) {
            // Removing first leaves only one pending fullscreen callback, restarted at 10000 ms
            // (10 s).
            owner.activity.handlerM3U?.removeCallbacks(owner.activity.delayedFullscreen)
            owner.activity.handlerM3U?.postDelayed(owner.activity.delayedFullscreen, 10000)
        }

        (listView.adapter as M3UListAdapter2).apply {
            selectedView?.findViewById<ConstraintLayout>(R.id.channel_item_conteiner)?.background = listView.resources.getDrawable(R.drawable.bg_item_channal, null)
        }
        v.findViewById<ConstraintLayout>(R.id.channel_item_conteiner).background = listView.resources.getDrawable(R.drawable.bg_channel_selected, null)
        (listView.adapter as M3UListAdapter2).selectedView = v
        (owner.activity.findViewById<RecyclerView>(R.id.epg_grid).adapter as EPGAdapter?)?.setCurrentShow(i)

        Log.d("IndexOf", items.indexOf(v.tag as M3UItem).toString())
    }
}
