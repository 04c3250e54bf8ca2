/*
 * Lays out one channel's programmes as a horizontal strip, with one item_epg view for each Result
 * in the given EpgList. The item count falls back to zero when the list or its results are null,
 * so a missing schedule shows no items. Each ViewHolder parses the start and stop strings with its
 * own formatter, sizes its view in proportion to the show's length, and fills in the time range,
 * the title and the channel.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgList
import com.bradabex.viggoandroidtvlauncher.model.epg.Result
import java.text.SimpleDateFormat
import java.util.Locale

class EPGItemAdapter(val epgList: EpgList?) : RecyclerView.Adapter<EPGItemAdapter.ViewHolder>() {
    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        // The view is inflated without a parent, so layout params from the XML root are not kept;
        // bind sets its own.
        return ViewHolder(
            (p0.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.item_epg, null, false))
    }

    override fun getItemCount(): Int = epgList?.results?.size ?: 0

    override fun onBindViewHolder(p0: ViewHolder, p1: Int) {
        epgList?.results?.get(p1)?.let { p0.bind(it) }
    }

    class ViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        val dataFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val dataFormatToShow = SimpleDateFormat("HH:mm", Locale.getDefault())

        fun bind(model: Result) {
            // parse throws ParseException when the string does not match the yyyy-MM-dd HH:mm:ss
            // pattern.
            val stop = dataFormat.parse(model.stop).time
            val start = dataFormat.parse(model.start).time
            // The length is in milliseconds: a show from 09:00 to 10:30 gives 5400000 ms, which is
            // 90 minutes and a width of 900 px.
            val length = stop - start

            // Width of 10 px per minute of show duration
            val layoutParams = ViewGroup.LayoutParams((((length / 1000) / 60) * 10).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)

            item.layoutParams = layoutParams

            item.findViewById<TextView>(R.id.show_duration).text = dataFormatToShow.format(dataFormat.parse(model.start))+"-"+dataFormatToShow.format(dataFormat.parse(model.stop))

            item.findViewById<TextView>(R.id.show_name).text = model.title

            item.findViewById<TextView>(R.id.show_tipe).text = model.channel
        }
    }
}
