/*
 * Pages channel rows into a RecyclerView, where each item pairs a Channel with its EpgItem list
 * and is shown in a non-focusable EpgSegmentView one sixth as tall as the parent. The adapter
 * holds a two-hour time window around its creation time, the selected channel and an optional
 * TvStyle, and each ViewHolder reads these when it binds. A full bind copies the programme list,
 * sets the selection flag and passes the window to the view. Selection changes are sent as payload
 * notifications, so only the affected rows rebind.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.model.tv.TvStyle
import com.bradabex.viggoandroidtvlauncher.tv.Channel
import com.bradabex.viggoandroidtvlauncher.tv.EpgItem
import com.bradabex.viggoandroidtvlauncher.view.EpgSegmentView
import java.util.Date

class EpgAdapter2: PagedListAdapter<Pair<Channel, List<EpgItem>>, EpgAdapter2.ViewHolder>(DiffUtilCallback()) {

    private var start: Long = Date().time-(1000L * 60 * 60)
    private var stop: Long = Date().time+(1000L * 60 * 60)
    var selectedChannel: Pair<Channel, Int>? = null
    var tvStyle: TvStyle? = null

    fun setSelected(selected: Pair<Channel, Int>){
        val oldPos = selectedChannel?.second
        selectedChannel = selected
        // The Int in the pair is treated as one-based: a value of 3 refreshes adapter position 2,
        // and the previous selection is refreshed the same way.
        this.notifyItemChanged(selected.second-1, arrayListOf<Any>(SelectedChanged))
        oldPos?.let {this.notifyItemChanged(oldPos-1, arrayListOf<Any>(SelectedChanged))}
    }

    fun scrollEpg(i: Int){
        start+=(60 * 1000 *i)
        stop+=(60 * 1000 *i)
        this.notifyDataSetChanged()
    }

    fun setDefault(){
        this.start = Date().time-(1000L * 60 * 60)
        this.stop = Date().time+(1000L * 60 * 60)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = EpgSegmentView(parent.context)
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.height = parent.measuredHeight/6
        view.layoutParams = layoutParams
        // The style is applied only when a view is created, so setting tvStyle later does not
        // recolor rows that already exist.
        tvStyle?.let { view.setEpgColor(it) }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This is null when the paged list has no item loaded at this position; the row is then
        // left as it was.
        val data = currentList?.get(position)
        data?.let {
            holder.bind(it)
            Log.e("KJPODKPODKPDOKPDOKD", data.first.name.toString())
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>){
        // With no payloads, the base class falls through to the two-argument onBindViewHolder for
        // a full bind, and the payload loop below does nothing.
        if(payloads.isEmpty()){
            super.onBindViewHolder(holder, position, payloads)
        }
        val data = currentList?.get(position)
        data?.let {
            holder.bind(it, payloads)
        }
    }

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view){
        fun bind(data: Pair<Channel, List<EpgItem>?>){
            val segmentView = itemView as EpgSegmentView
            segmentView.source = data.second?.toMutableList()
            // Rows are matched to the selection by dbId, not by their position in the list.
            segmentView.mSelected = data.first.dbId == selectedChannel?.first?.dbId
            segmentView.updateTime(start, stop)
        }
        fun bind(data: Pair<Channel, List<EpgItem>?>, payloads: MutableList<Any>){
            // Each element of each list payload triggers one full bind, so a notification carrying
            // [SelectedChanged] rebinds the row once.
            payloads.forEach { payload ->
                (payload as? List<*>)?.forEach { _ ->
                    bind(data)
                }
            }
        }
    }

}
