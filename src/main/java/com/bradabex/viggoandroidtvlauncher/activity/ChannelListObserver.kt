/*
 * Rebuilds the channel list screen each time the observed channel list emits. It re-registers an
 * EPG observer keyed by the list's EPG ids and selects the first channel. It swaps in a fresh
 * scroll listener and a new adapter whose click handler moves the highlight and restarts a
 * 10-second fullscreen timer. Search text, debounced by 500 ms, filters that adapter. The previous
 * EPG observer and scroll listener are kept in fields so each emission can unregister them before
 * adding new ones.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding.widget.RxTextView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.EPGAdapter
import com.bradabex.viggoandroidtvlauncher.adapter.M3UListAdapter2
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.manager.ChannelManager
import com.bradabex.viggoandroidtvlauncher.manager.M3UListLayoutManager
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import java.util.concurrent.TimeUnit

class ChannelListObserver(override val activity: FMActivity):Observer<MutableList<M3UItem>>, ChannelListCallbacks<FMActivity> {
    /**
     * Kept so the next emission can remove this observer before registering its replacement,
     * rather than stacking observers.
     */
    private var epgObserver: ChannelEpgObserver? = null
    /**
     * Held for the same reason as the EPG observer: it is removed from the RecyclerView before a
     * new one is added.
     */
    private var scrollListener: ChannelScrollListener? = null

    override fun onChanged(list: MutableList<M3UItem>?) {
        // The callback appends hotOpenTvM3uItemList to the list from this emission and asks the
        // channel list's adapter to redraw.
        activity.onChannelSelected = {
            list!!.addAll(activity.hotOpenTvM3uItemList)
            activity.findViewById<RecyclerView>(R.id.channels_list)?.adapter?.notifyDataSetChanged()
        }
        // Runs only for a non-null list; the EPG ids are gathered in list order.
        list?.map { it.mEpgId }?.let {
            Log.d("EPGManager"," last listM3u.map $it")
            epgObserver?.let { old -> activity.epgManager?.epg?.removeObserver(old) }
            activity.epgManager = TViiiiApplication.INSTANCE().ePGManager
            val newEpgObserver = ChannelEpgObserver(it, this)
            epgObserver = newEpgObserver
            activity.epgManager?.epg?.observe(
                activity,
                newEpgObserver)
        }

        // LiveData ignores a repeat observe of the same observer with the same owner, so repeated
        // emissions do not add copies.
        activity.viewModel?.epgOnLayout?.observe(
            activity,
            activity.observer
        )
        list?.let {
            // An empty list leaves the current channel unchanged.
            if (it.size != 0) {
                ChannelManager.currentChannel.value = it[0]
            }

            Log.d("M3U2", it.toString())
            val view = activity.findViewById<RecyclerView>(R.id.channels_list)
            scrollListener?.let { old -> view.removeOnScrollListener(old) }
            val newScrollListener = ChannelScrollListener(
                it,
                this
            )
            scrollListener = newScrollListener
            view.addOnScrollListener(newScrollListener)
            view.setLayoutManager(M3UListLayoutManager(activity))
            val adapter = M3UListAdapter2(it, activity, activity.epgCache)

            // Runs when an item is clicked.
            adapter.onClick = { itemView, epgTitleBinding ->
                itemView.setOnKeyListener { keyView, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Enter or D-pad centre goes fullscreen only on key-down, and only when
                        // the pressed view is already the selected one.
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            val first =(view.adapter as M3UListAdapter2).selectedView
                            if (first != null && first == keyView) {
                                activity.fullscreen()
                            }
                        }
                    }
                    // Returning false leaves the key event unconsumed, so default handling still
                    // runs.
                    false
                }
                if (ChannelManager.currentChannel.value != itemView.tag as M3UItem) {
                    // Choosing a different channel restarts the 10-second fullscreen countdown.
                    // Re-clicking the current one keeps the running timer.
                    activity.handlerM3U?.removeCallbacks(activity.delayedFullscreen)
                    activity.handlerM3U?.postDelayed(
                        activity.delayedFullscreen,
                        10000
                    )
                }
                (view.adapter as M3UListAdapter2).selectedView
                    ?.findViewById<ConstraintLayout>(R.id.channel_item_conteiner)
                    ?.background = view.resources.getDrawable(R.drawable.bg_item_channal, null)
                val findViewById =
                    itemView.findViewById<ConstraintLayout>(R.id.channel_item_conteiner)
                findViewById.background = view.resources
                    .getDrawable(R.drawable.bg_channel_selected, null)
                (view.adapter as M3UListAdapter2).selectedView = itemView
                activity.findViewById<RecyclerView>(R.id.epg_grid).adapter.let {
                    // The EPG grid may have no adapter yet; the current show is set only when it
                    // does.
                    if (it != null) {
                        (it as EPGAdapter).setCurrentShow(epgTitleBinding)
                    }
                }
                val indexOf = it.indexOf(itemView.tag as M3UItem)
                Log.d("IndexOf", indexOf.toString())
            }
            view.adapter = adapter

            activity.setSubscription(
                RxTextView.textChanges(activity.findViewById(R.id.search_channel_et))
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action1<CharSequence> {
                        // The filter runs only while the field has focus or holds text, so an
                        // empty value arriving without focus leaves the list unfiltered.
                        if (activity.findViewById<EditText>(R.id.search_channel_et).hasFocus() || !it.isEmpty()) {
                            val adapter = (view.adapter as M3UListAdapter2)
                            adapter.filter.filter(it)
                        }
                    }))

            // Removing before posting keeps a single pending fullscreen call, firing 10 s after
            // the list loads.
            activity.handlerM3U?.removeCallbacks(activity.delayedFullscreen)
            activity.handlerM3U?.postDelayed(
                activity.delayedFullscreen,
                10000
            )
            // The search button becomes focusable 1.5 s after loading.
            activity.handlerM3U?.postDelayed({ activity.findViewById<ImageView>(R.id.search_channel_btn).isFocusable = true }, 1500)
        }

    }
}
