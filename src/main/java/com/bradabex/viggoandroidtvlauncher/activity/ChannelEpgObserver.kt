/*
 * Keeps the EPG grid in step with the channel list. Each new EPG cache is stored on the activity
 * and pushed into the channel list adapter. The code then subscribes to the filtered channels, so
 * the grid is rebuilt whenever the channel set changes. Grid rows follow the filtered channel
 * order: each channel's EPG id is looked up in the cache's allEPG.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.EPGAdapter
import com.bradabex.viggoandroidtvlauncher.adapter.M3UListAdapter2
import com.bradabex.viggoandroidtvlauncher.manager.M3UListLayoutManager
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgCache
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgList
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem

class ChannelEpgObserver(private val epgIds: List<String?>, private val owner: ChannelListCallbacks<FMActivity>) :
    Observer<EpgCache?> {
    private val activity get() = owner.activity
    /**
     * Holds the filtered-channels observer registered by the last onChanged call, so the next call
     * can unregister it before adding a new one.
     */
    private var channelsObserver: Observer<List<M3UItem>?>? = null

    override fun onChanged(epg: EpgCache?) {
        Log.d("EPGManager", " epg " + epg)
        activity.epgCache = epg
        activity.findViewById<RecyclerView>(R.id.channels_list)?.run {
            (adapter as M3UListAdapter2?)?.apply {
                epgList = epg
                notifyDataSetChanged()
            }
        }
        // Without this removal, each EPG update would add another observer, and one channel change
        // would rebuild the grid once per past update.
        channelsObserver?.let { activity.viewModel?.filteredChannels?.removeObserver(it) }
        val observer = Observer<List<M3UItem>?> { m3uItemList ->
            epg?.run {
                // Channels are mapped to their EPG ids in list order, so grid row n lines up with
                // channel row n.
                val idsList = m3uItemList?.map { m3uItem -> m3uItem.mEpgId }
                val epgList = activity.findViewById<RecyclerView>(R.id.epg_grid)!!.apply {
                    layoutManager = M3UListLayoutManager(activity)
                    val snapHelper1 = LinearSnapHelper()
                    // attachToRecyclerView throws IllegalStateException if the view already has a
                    // fling listener, so the listener from a previous rebuild is cleared first.
                    onFlingListener = null
                    snapHelper1.attachToRecyclerView(this)
                }

                val list = mutableListOf<EpgList?>()
                idsList?.forEach { id ->
                    Log.d(
                        "EPGG",
                        " list " + id + "  " + allEPG[id].toString() + "  " + idsList
                    )
                    list.add(allEPG[id])
                }
                Log.d("EPGManager", " list size " + list.size + "   m3u size " + epgIds.size)
                // A null channel list gives a null idsList, which leaves the grid with no adapter.
                epgList.adapter = idsList?.let { EPGAdapter(allEPG, it) }
                epgList.adapter?.notifyDataSetChanged()

                // The wrapper is made non-focusable, so D-pad focus cannot land on the container
                // itself.
                activity.findViewById<ConstraintLayout>(R.id.epg_scroll)!!.apply {
                    isFocusable = false
                    isFocusableInTouchMode = false
                }

            }
        }.also { channelsObserver = it }
        activity.viewModel?.filteredChannels?.observe(activity, observer)
    }
}
