/*
 * Runs in two stages inside an Anko async block: on the background thread it sorts every playlist
 * item into `map` by group title, and on the UI thread it walks those groups to build the channel
 * list. For each group it appends one "TITLE" entry and, per channel, a stream URL with a "Margin"
 * entry after it to the activity's parallel `Urls` and `ChannelsIDs` lists. It also fills
 * `m3uMutableList` and numbers channels through the shared `num` counter. It then wires the
 * RecyclerView's focus wrap-around, click-to-play and debounced search, attaches the list and
 * player tile to the launcher panel, and finally auto-clicks the first row.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding.widget.RxTextView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.M3UListAdapter
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.manager.M3UListLayoutManager
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import com.bradabex.viggoandroidtvlauncher.view.LauncherPanel
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * `map` and `num` belong to the caller and are mutated here; channel numbers continue from
 * whatever value `num` holds on entry, and `map` keeps any groups already in it.
 */
internal class FillListAsync(val activity: BradabexM3UActivity, val map: HashMap<String, ArrayList<M3UItem>>, val num: Ref.IntRef) : Function1<AnkoAsyncContext<BradabexM3UActivity>, Unit> {

    override fun invoke(it: AnkoAsyncContext<BradabexM3UActivity>) {
        // Group the items by their group title; items without one go to "Channels"
        for (item in activity.m3ufileGlobal!!.items) {
            // A group title that is null or empty sends the item to the fixed "Channels" bucket
            // instead.
            if (!StringUtilities.isNullOrEmpty(item.groupTitle)) {
                val key = item.groupTitle!!
                val its: ArrayList<M3UItem>
                if (map.containsKey(key)) {
                    its = map[key]!!
                } else {
                    its = ArrayList()
                    map[key] = its
                }
                its.add(item)
            } else {
                val key = "Channels"
                val its: ArrayList<M3UItem>
                if (map.containsKey(key)) {
                    its = map[key]!!
                } else {
                    its = ArrayList()
                    map[key] = its
                }
                its.add(item)
            }
        }

        // `map` is a HashMap, so groups are visited in hash order, not playlist order, and the
        // "Channels" bucket can land anywhere in the list.
        val the_map = map
        val keyset = the_map.keys

        it.uiThread {
            // Position among all listed channels, starting at 1; it is not reset per group, so it
            // keeps counting across every group.
            var nom_in_list = 1

            for (key in keyset) {

                Log.d("category", "key " + key)

                // Placeholder entry for the group header row
                activity.Urls.add("TITLE")
                activity.ChannelsIDs.add("TITLE")

                // A failure while listing one group is printed and skipped; that group's "TITLE"
                // entry has already been added, and the loop moves on to the next group.
                try {

                    val the_channel: MutableList<M3UItem> = ArrayList()

                    val m3ucahenels = the_map[key]!!
                    for (item in m3ucahenels) {
                        Log.d(BradabexM3UActivity.TAG, "item.getChannelID()" + item.channelID)
                        Log.d(BradabexM3UActivity.TAG, "for (M3UItem item : m3ufileGlobal.getItems()) num= " + num.element)

                        var the_channel_name = item.channelName
                        // Cuts the display name at the first "[", so "News HD [EN]" becomes "News
                        // HD "; names without a bracket stay unchanged.
                        if (the_channel_name?.indexOf("[") ?: -1 != -1)

                            the_channel_name = item.channelName?.subSequence(
                                    0,
                                    item.channelName!!.indexOf("["))
                                    .toString()

                        item.setmNomInList(nom_in_list)

                        activity.m3uMutableList.add(item)

                        nom_in_list++

                        if (num.element == 1) {
                            // Only the channel numbered 1 creates the video view. Its title has
                            // the form "1 - <name>     <group>", and the other rows follow the
                            // same "<number> - <name>" pattern.
                            if (key == "Channels") {

                                activity.createVideoView(
                                        item.streamURL, num.element.toString() + " - " + the_channel_name + "     " + key, item.logoURL)

                            } else {
                                activity.createVideoView(
                                        item.streamURL, num.element.toString() + " - " + the_channel_name + "     " + key, item.logoURL)
                            }
                        }
                        // A missing stream URL is stored as an empty string so that `Urls` and
                        // `ChannelsIDs` stay the same length.
                        activity.Urls.add(item.streamURL ?: "")
                        activity.ChannelsIDs.add(num.element.toString())
                        // The counter advances once per channel, so `ChannelsIDs` holds 1, 2, 3…
                        // with "TITLE" and "Margin" entries between them.
                        num.element++
                        // Placeholder entry for the spacing row after each channel
                        activity.Urls.add("Margin")
                        activity.ChannelsIDs.add("Margin")
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }


            val channalsListView = activity.channalsListView
            if (channalsListView != null) {
                // Every step below needs the channel list view to exist; if it is null, no layout
                // manager, adapter or search is set up.
                val m3u_list = channalsListView.findViewById(R.id.m3u_list) as RecyclerView

                val layoutManager = M3UListLayoutManager(activity)

                // Pressing up on adapter position 0 moves focus into the search field. The field
                // is made focusable only for that moment and becomes unfocusable again once it
                // loses focus.
                layoutManager.onFirstUp = (object : M3UListLayoutManager.OnFirstFocuseUp {
                    override fun onFirstUp(view: View) {
                        Log.d("onFirstUp", "m3u_list.getChildAdapterPosition(view) = " + if (view != null) m3u_list.findViewById<RecyclerView>(R.id.m3u_list).getChildAdapterPosition(view) else null)
                        if (view != null)
                            if (m3u_list.findViewById<RecyclerView>(R.id.m3u_list).getChildAdapterPosition(view) == 0) {
                                val adapter = m3u_list.findViewById<RecyclerView>(R.id.m3u_list).adapter
                                if (adapter != null) {
                                    Log.d("onFirstUp", "will scroll to " + adapter.itemCount + "-1")
                                    val et = channalsListView.findViewById(R.id.channels_search_et) as EditText
                                    et.isFocusable = true
                                    et.requestFocus()
                                    et.onFocusChangeListener = View.OnFocusChangeListener {
                                        _, hasFocus ->
                                        if (!hasFocus) {
                                            et.isFocusable = false
                                        }
                                    }
                                }
                            }
                    }
                })

                layoutManager.onLastDown = (object : M3UListLayoutManager.OnLastFocuseDown {
                    override fun onLastDown(view: View) {
                        Log.d("onLastDown", "m3u_list.getChildAdapterPosition(view) = " + if (view != null) m3u_list.findViewById<RecyclerView>(R.id.m3u_list).getChildAdapterPosition(view) else null)
                        // Both positions are nullable, so a null view paired with a null adapter
                        // also counts as a match.
                        val p_view =
                                if (view != null)
                                    m3u_list.findViewById<RecyclerView>(R.id.m3u_list).getChildAdapterPosition(view)
                                else null
                        val adapter = m3u_list.findViewById<RecyclerView>(R.id.m3u_list).adapter
                        var p_adapter: Int? =
                                if (adapter != null)
                                    adapter.itemCount - 1
                                else null

                        // Wrap around from the last item back to the first one
                        if (p_view == p_adapter) {
                            // Pressing down on the last item wraps to the top: focus is cleared,
                            // the list scrolls to 0, and the first child is focused after a delay.
                            activity.currentFocus?.clearFocus()

                            m3u_list.findViewById<RecyclerView>(R.id.m3u_list).scrollToPosition(0)
                            // The 100 ms delay gives the scroll time to lay out child 0 before
                            // focus is requested on it.
                            Handler().postDelayed({ m3u_list.findViewById<RecyclerView>(R.id.m3u_list).getChildAt(0).requestFocus() }, 100)
                        }
                    }
                })

                m3u_list.layoutManager = layoutManager

                // Row clicks are ignored while the video is enlarged. A row's tag holds its stream
                // URL, which becomes `udp`.
                m3u_list.adapter = M3UListAdapter(activity.m3uMutableList, activity, View.OnClickListener { v ->
                    if (!activity.isBigVideo) {
                        activity.wasVideoRunning = false

                        val udp = v.tag as String
                        val thirdText = v.findViewById(R.id.txtnum) as TextView
                        val forthtext = v.findViewById(R.id.txtTitle) as TextView
                        val myImageView = v.findViewById(R.id.m3ulogo) as ImageView
                        val image = myImageView.drawable

                        // The displayed number is 1-based, so a row showing "5" gives
                        // `currentChannal` 4.
                        activity.currentChannal = thirdText.getText().toString().toInt() - 1
                        // `Urls` also holds "TITLE" and "Margin" entries, so this index is larger
                        // than the channel number; for a duplicated URL it is the first
                        // occurrence.
                        activity.currentChannelSelected = activity.Urls.indexOf(v.tag as String)
                        activity.udp = udp
                        activity.image = image
                        activity.EPG = thirdText.getText().toString() + " - " + forthtext.getText().toString()

                        // Playback starts only when the tile's current title differs from the new
                        // "<number> - <title>" text, so clicking the channel already playing does
                        // nothing.
                        if (activity.videoView?.tileTitle?.getLocalizedText(activity) != activity.EPG)
                            activity.prepareedStartVideoPlaying.run()
                    }

                })

                // After typing stops for 500 ms, the search text is passed to the adapter's filter
                // on the main thread.
                RxTextView.textChanges(channalsListView.findViewById(R.id.channels_search_et) as EditText)
                        .debounce(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<CharSequence?> {
                            override fun call(t: CharSequence?) {
                                val adapter = m3u_list.adapter as M3UListAdapter
                                adapter.filter?.filter(t)
                            }
                        })
            }

            // The channel list is added to the panel before the player tile.
            val lp = activity.findViewById(R.id.lpm3u) as LauncherPanel?
            lp?.addView(activity.channalsListView)

            if (activity.exoPlayerTile != null) {
                val lp: LauncherPanel? = activity.findViewById(R.id.lpm3u) as LauncherPanel?
                lp?.addView(activity.exoPlayerTile)

                // After 200 ms the first row is focused and clicked, which goes through the click
                // listener above and starts playback of that row.
                Handler().postDelayed(Runnable {
                    activity.channalsListView?.findViewById<RecyclerView>(R.id.m3u_list)?.getChildAt(0)?.let { child ->
                        child.requestFocus()
                        child.performClick()
                    }
                }, 200)

            } else {
                Log.e(BradabexM3UActivity.TAG, "videoView is NULL")
            }
        }
    }
}
