/*
 * Shows M3U channels in a RecyclerView, with text filtering, highlighting of the channel that is
 * playing, and the programme currently airing from the EPG cache. m3uList keeps the full list,
 * while filteredChannels holds the rows on screen; the filter replaces filteredChannels and posts
 * it to ChannelManager.filteredChannels. Each bind reads ChannelManager.currentChannel to pick the
 * highlighted row. It also subscribes to the row's focus changes, which scale the row and, once
 * focus rests for 1.5 seconds, click it. A click posts the channel to
 * ChannelManager.currentChannel and calls onClick, and onViewRecycled drops the focus
 * subscription.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding.view.RxView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.manager.ChannelManager
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgCache
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class M3UListAdapter2(var m3uList: List<M3UItem>?, private val context: Context, var epgList: EpgCache? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    private var textBackgroundColor = 0
    private var textColor = 0

    var currentFocuse: CurrentfocuseListner? = null
    var firstToggle = false

    fun offSelectedView() {
    }

    fun notifyList() {
        // When no list is set, size falls back to 1, so position 0 is still notified once.
        val size = currentItemsList?.size ?: 1
        for (i in 0 until size) {
            notifyItemChanged(i)
        }
    }

    /**
     * Starts as the same list as m3uList; item count, positions and every bind read this list, not
     * m3uList.
     */
    private var filteredChannels: List<M3UItem>? = m3uList
    var onClick: ((View, Int) -> Unit)? = null
    var selectedView: View? = null

    init {
        // Posts the unfiltered list so observers have a value before any filter runs.
        ChannelManager.filteredChannels.postValue(m3uList)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Matches a case-insensitive substring of channelName, so items with a null name never
             * match; empty text returns the full list.
             */
            override fun performFiltering(text: CharSequence?): FilterResults {
                val filtered: List<M3UItem>?
                if (text.toString().isEmpty()) {
                    filtered = m3uList
                } else {
                    val resultList = mutableListOf<M3UItem>()
                    for (obj in m3uList.orEmpty()) {
                        if (obj.channelName?.toLowerCase()?.contains(text.toString().toLowerCase()) == true) {
                            resultList.add(obj)
                        }
                    }
                    filtered = resultList.toMutableList()
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // A null results object leaves filteredChannels null, which makes getItemCount
                // return 0.
                filteredChannels = results?.values as MutableList<M3UItem>?
                ChannelManager.filteredChannels.postValue(results?.values as MutableList<M3UItem>?)
                notifyDataSetChanged()
            }
        }
    }

    val currentItemsList: List<M3UItem>?
        get() = filteredChannels

    override fun getItemCount(): Int = filteredChannels?.size ?: 0


    var mCurrentFocus: View? = null
    private var subscription: List<Subscription>? = mutableListOf()

    /**
     * Unsubscribing stops a pending debounced auto-click for a row that has left the screen.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as M3UViewHolder).subscription?.unsubscribe()
        super.onViewRecycled(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val item = inflater.inflate(R.layout.view_channal_list_item, parent, false)
        val holder = M3UViewHolder(item)
        val chanalItem = item.layoutParams as RecyclerView.LayoutParams
        chanalItem.apply {
            // Each row is one sixth of the parent's measured height, so a 720 px tall list gets
            // 120 px rows.
            height = parent.measuredHeight / 6
        }
        item.layoutParams = chanalItem

        return holder
    }

    /**
     * With a density of 2.0, 10 dp gives 20 px; toInt truncates any fraction.
     */
    fun convertDpToPixels(dp: Float, context: Context): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
            .toInt()
    }

    /**
     * EPG start and stop strings are parsed as UTC, while dataFormatToShow uses the device zone,
     * so a UTC 18:00 shows as 20:00 in a UTC+2 zone.
     */
    val dataFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val dataFormatToShow = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, p1: Int) {
        holder as M3UViewHolder
        holder.item.apply {

            // p1 is captured at bind time, so the click posts whichever channel sat at that
            // position when the row was bound.
            setOnClickListener { view ->
                Log.d("JDIJDOIDOJIJD", "CLIDKJHKD")
                ChannelManager.currentChannel.postValue(filteredChannels?.get(p1))
                Log.v("HotOpenTV", "ChannelManager.currentChannel.value = M3UListAdapter(147)")
                onClick?.invoke(view, p1)
            }

            // Positions are shown 1-based, so position 0 reads "1.".
            findViewById<TextView>(R.id.channelNumber).text =
                (p1+1).toString() + "."

            Log.d("tpppp", "p1 $p1")

            //  highlight the item of the channel that is currently playing
            ChannelManager.currentChannel.value?.let { itemM3U ->
                Log.v("HotOpenTV", "ChannelManager.currentChannel.value = M3UListAdapter(153)")
                // Runs only when a current channel exists; otherwise the background is left as the
                // recycled view had it. indexOf returns -1 for an absent channel, which matches no
                // row.
                if (p1 == filteredChannels?.indexOf(itemM3U)) {
                    findViewById<ConstraintLayout>(R.id.channel_item_conteiner).background =
                        resources.getDrawable(R.drawable.channel_item_focused, null)
                    selectedView = this
                } else {
                    findViewById<ConstraintLayout>(R.id.channel_item_conteiner).background =
                        resources.getDrawable(R.drawable.bg_item_channal, null)
                }
            }
        }

        holder.item.tag = filteredChannels?.get(p1)
        // The listener receives the row view on every bind, not just on focus.
        currentFocuse?.currentsocuse(holder.item)
        // scale the item while focused; select the channel once focus has rested for a while
        holder.subscription = RxView.focusChanges(holder.item)
            .doOnNext {
                // Scaling happens at once on every focus change, before the debounce below.
                if (it) {
                    val layout = holder.item.findViewById<ConstraintLayout>(R.id.channel_item_conteiner)
                    layout.scaleX = 1.08f // Scale width
                    layout.scaleY = 1.08f // Scale height


                } else {
                    val layout = holder.item.findViewById<ConstraintLayout>(R.id.channel_item_conteiner)
                    layout.scaleX = 1.0f // Scale width
                    layout.scaleY = 1.0f // Scale height
                }
            }
            .debounce(1500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // An event arrives here only when the focus state held 1500 ms without changing.
                // On a gain, the row last bound as playing is painted as selected and this row is
                // clicked, which switches the channel.
                if (it) {
                    selectedView?.findViewById<ConstraintLayout>(R.id.channel_item_conteiner)
                        ?.background = holder.item.resources.getDrawable(R.drawable.bg_channel_selected, null)

                    holder.item.performClick()
                    Log.i("HotOpenTV","M3UListAdapter2: performClick()")
                }
            }

        // These placeholders remain when no EPG entry covers the current time.
        holder.show.text = "•••"
        holder.showDuration.text = "∞"




        // Cuts the name at the first "[", so "News [HD]" becomes "News ". A null name makes the
        // condition true, but the safe call then yields a null label.
        holder.lable.text =
            if (filteredChannels?.get(p1)?.channelName?.contains("[") != false) filteredChannels?.get(p1)?.channelName?.substring(
                0,
                filteredChannels?.get(p1)?.channelName!!.indexOf("[")
            ) else filteredChannels?.get(p1)?.channelName

        Log.d("ChannelsList", " channel ${filteredChannels?.get(p1)?.channelName} ${filteredChannels?.get(p1)?.getmEpgId()}")

        // Looks up the programmes by the item's EPG id and takes the first one whose start is
        // before now and whose stop is after it. A show from 18:00 to 19:00 UTC, viewed at 18:30
        // UTC, has its title shown with its local start and stop times.
        epgList?.allEPG?.get(filteredChannels?.get(p1)?.getmEpgId())?.results?.let { list ->
            val time = Date().time
            list.firstOrNull {
                dataFormat.parse(it?.start).time < time && dataFormat.parse(it?.stop).time > time
            }?.let { current ->
                holder.show.text = current.title
                holder.showDuration.text =
                    dataFormatToShow.format(dataFormat.parse(current.start)) + " - " + dataFormatToShow.format(
                        dataFormat.parse(current.stop)
                    )

            }
        }
        Log.d("glide", "channtl ${filteredChannels?.get(p1)?.channelName} logo ${filteredChannels?.get(p1)?.logoURL}")
        // If the logo URL fails to load, Glide shows the TV placeholder drawable instead.
        Glide.with(context).load(filteredChannels?.get(p1)?.logoURL)
            .apply(RequestOptions().error(R.drawable.ic_tv_placeholder)).into(holder.icon)

    }

    /**
     * Caches the row's child views and holds the focus subscription, so onViewRecycled can cancel
     * it.
     */
    class M3UViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        var lable: TextView = item.findViewById(R.id.channel_item_name)
        var subscription: Subscription? = null
        var icon: ImageView = item.findViewById(R.id.channel_item_img)
        var show: TextView = item.findViewById(R.id.current_show_name)
        var showDuration: TextView = item.findViewById(R.id.current_show_duration)

        init {
            // onBindViewHolder replaces this empty listener.
            item.setOnClickListener { }
        }
    }

    /**
     * Returns -1 when the channel is absent and 0 when no list is set.
     */
    fun findPlayedChannel(itemM3U: M3UItem?): Int {
        return (filteredChannels?.indexOf(itemM3U) ?: 0)

    }

    /**
     * Implemented by whoever sets currentFocuse; it receives each row view as it is bound.
     */
    interface CurrentfocuseListner {
        fun currentsocuse(item: View)

    }
}
