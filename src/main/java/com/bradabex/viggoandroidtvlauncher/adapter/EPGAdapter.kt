/*
 * Supplies one row per channel name to a RecyclerView, creating each row as a non-focusable
 * EpgSegmentView one sixth as tall as the parent. The adapter keeps a selected row index and a
 * time window that runs from one hour before to one hour after creation. setCurrentShow, scrollEpg
 * and setDefault change that state and then ask RecyclerView to rebind rows. Binding looks up the
 * channel's EpgList in epgList by name and writes it to the log.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgList
import com.bradabex.viggoandroidtvlauncher.view.EpgSegmentView
import java.util.Date

class EPGAdapter(
    val epgList: Map<String, EpgList>,
    val channels: List<String>
): RecyclerView.Adapter<EPGAdapter.ViewHolder>() {

    var EMPTY_ROW = 0
        private set
    private var selected: Int = 0
    var needScroll = true
    private var start: Long = Date().time-(1000L * 60 * 60)
    private var stop: Long = Date().time+(1000L * 60 * 60)

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        val view = EpgSegmentView(p0.context)
        view.isFocusable = false
        view.isFocusableInTouchMode = false
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Dividing the parent's measured height by six sizes the rows so that about six fill the
        // list.
        layoutParams.height = p0.measuredHeight/6
        view.layoutParams = layoutParams
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return channels.size
    }

    fun notifyList(){
        for(index in 0 until channels.size){
            this.notifyItemChanged(index)
        }
    }

    /**
     * Notifies both the old and the new index so both rows rebind; when the index is unchanged,
     * the same row is notified twice.
     */
    fun setCurrentShow(index:Int){
        val tmp = selected
        selected = index
        this.notifyItemChanged(tmp)
        this.notifyItemChanged(index)
    }

    fun scrollEpg(i: Int){
        // Moves start and stop by i minutes in either direction; for example, i = -15 moves both
        // 900000 ms earlier.
        start+=(60 * 1000 *i)
        stop+=(60 * 1000 *i)
        this.notifyDataSetChanged()
    }

    fun setDefault(){
        this.start = Date().time-(1000L * 60 * 60)
        this.stop = Date().time+(1000L * 60 * 60)
        this.notifyDataSetChanged()
    }

    override fun onBindViewHolder(p0: ViewHolder, p1: Int) {
        Log.d("EPGG", "epgList = $epgList")
        Log.v("EPGG", "channel "+channels[p1]+" epg "+epgList[channels[p1]])
    }

    class ViewHolder(val item: View): RecyclerView.ViewHolder(item) { }
}
