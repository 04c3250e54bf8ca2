/*
 * Observes the channel list and, on each change, rebuilds the channel list, the EPG grid and the
 * search for the latest list. Every call first resets onChannelSelected so it refills the list
 * from hotOpenTvM3uItemList. It also replaces the EPG cache observer: each cache emission is
 * stored on the activity, passed to the channel adapter, and used to rebuild the EPG grid from the
 * channels' EPG ids. For a non-null list, it makes the first channel current and swaps in a new
 * scroll listener, adapter and click handler. It then subscribes a debounced search box and
 * reschedules the delayed fullscreen and search-button focus runnables.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding.widget.RxTextView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.EPGAdapter
import com.bradabex.viggoandroidtvlauncher.adapter.M3UListAdapter2
import com.bradabex.viggoandroidtvlauncher.manager.ChannelManager
import com.bradabex.viggoandroidtvlauncher.manager.M3UListLayoutManager
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import java.util.concurrent.TimeUnit
import rx.android.schedulers.AndroidSchedulers

class HotOpenTvChannelListObserver(override val activity: HotOpenTvActivity) : Observer<MutableList<M3UItem>>, ChannelListCallbacks<HotOpenTvActivity> {
    /**
     * Holds the listener added by the previous onChanged call so it can be removed before a new
     * one is added; without it each list change would stack another listener on the same
     * RecyclerView.
     */
    private var scrollListener: ChannelScrollListener? = null

    override fun onChanged(t: MutableList<M3UItem>?) {
        // Replace the shown channels with the activity's current list and refresh the view
        activity.onChannelSelected = { _ ->
            t!!.clear()
            t.addAll(activity.hotOpenTvM3uItemList)
            activity.findViewById<RecyclerView>(R.id.channels_list)?.adapter?.notifyDataSetChanged()
        }

        //for EPG
        activity.viewModel?.epgCache?.removeObservers(activity)
        // Earlier observers are removed just above, so only one EPG observer, bound to the latest
        // list t, reacts to cache updates.
        activity.viewModel?.epgCache?.observe(activity, Observer {hashMapEpg ->
            run {
                Log.d("EPGG", "keys ${activity.epgCache?.allEPG?.keys}  ")
                Log.d("EPGG", "epg = $hashMapEpg")
                activity.epgCache = hashMapEpg

                val recyclerView =
                    activity.findViewById<RecyclerView>(R.id.channels_list)
                val adapter = recyclerView?.adapter

                (adapter as M3UListAdapter2?)?.epgList = hashMapEpg

                if (hashMapEpg != null) {
                    // EPG ids are taken in channel order, so row i of the EPG grid lines up with
                    // channel i in the channel list.
                    val uIds = t!!.map { m3uItem ->
                        Log.d("dkjnvl", "m3uItem.getmEpgId() = ${m3uItem.getmEpgId()}  ")
                        m3uItem.getmEpgId()
                    }

                    val epgGridView = activity.findViewById<RecyclerView>(R.id.epg_grid)
                    val mLayoutManager = M3UListLayoutManager(activity)

                    epgGridView.layoutManager = mLayoutManager

                    val snapHelperМ = LinearSnapHelper()
                    // The fling listener is cleared first because
                    // LinearSnapHelper.attachToRecyclerView throws IllegalStateException when an
                    // OnFlingListener is already set, which would happen on the second cache
                    // emission.
                    epgGridView.onFlingListener = null
                    snapHelperМ.attachToRecyclerView(epgGridView)

                    val items = uIds.map { id ->
                        hashMapEpg.allEPG[id]
                    }
                    epgGridView.adapter = EPGAdapter(hashMapEpg.allEPG, uIds)
                    epgGridView.adapter?.notifyDataSetChanged()


                    val constEpg = activity.findViewById<ConstraintLayout>(R.id.epg_scroll)
                    constEpg.isFocusable = false
                    constEpg.isFocusableInTouchMode = false
                }

            }
        })

        activity.viewModel?.epgOnLayout?.observe(activity, activity.observer)
        // The EPG observer is registered before this check, so a null list still gets EPG wiring
        // but nothing below.
        if (t == null) return
        if (t.size != 0) {
            Log.v("HotOpenTV", "ChannelManager.currentChannel.value = BradabexM3UActivity(452)")
            // With a non-empty list the first channel becomes current; an empty list leaves the
            // current channel as it was.
            ChannelManager.currentChannel.value = t[0]
        }
        Log.d("M3U2", t.toString())
        val recyclerView =
            activity.findViewById<RecyclerView>(R.id.channels_list)
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        recyclerView.addOnScrollListener(
            ChannelScrollListener(
                t, this
            ).also { scrollListener = it }
        )
        val mLayoutManager = M3UListLayoutManager(activity)

        recyclerView.layoutManager = mLayoutManager
        val epgCache = activity.epgCache
        val adapter = M3UListAdapter2(t, activity, epgCache)
        adapter.onClick = (
            ChannelClickListener(
                recyclerView,
                t, this
            )
        )
        recyclerView.adapter = adapter
        // Typing is debounced by 500 ms, so the search action runs once input pauses, and results
        // are observed on the main thread, where view work must happen.
        val disposable = RxTextView.textChanges(activity.findViewById<EditText>(R.id.search_channel_et))
            .debounce(500, TimeUnit.MILLISECONDS) // default Scheduler is Computation
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ChannelSearchAction(
                    recyclerView,
                    t, this
                )
            )
        activity.setSubscription(disposable)
        activity.handlerM3U?.removeCallbacks(activity.delayedFullscreen)
        // Removing before posting keeps a single pending fullscreen switch, due 10 * 1000 = 10000
        // ms after the latest list change.
        activity.handlerM3U?.postDelayed(activity.delayedFullscreen, 10 * 1000)

        // The search button becomes focusable only 1500 ms after the list is shown.
        activity.handlerM3U?.postDelayed({
            val searchChannelBtn = activity.findViewById<ImageView>(R.id.search_channel_btn)
            searchChannelBtn.isFocusable = true
        }, 1500)
    }
}
