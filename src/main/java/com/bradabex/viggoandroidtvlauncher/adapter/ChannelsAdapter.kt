/*
 * Shows TV channels as a paged list of rows, each with the channel icon, its 1-based number, the
 * show airing now and that show's time range. Every item pairs a Channel with its EPG items. A
 * full bind sets up a row, while partial binds driven by change payloads refresh only the current
 * show or the selection highlight. Clicking a row, or keeping focus on it for 1.5 seconds, stores
 * the selection, re-highlights the old and new rows and reports the channel through onClick.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding.view.RxView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.model.tv.TvStyle
import com.bradabex.viggoandroidtvlauncher.tv.Channel
import com.bradabex.viggoandroidtvlauncher.tv.EpgItem
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.view_channal_list_item.view.*
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * The DiffUtil callback given to the constructor decides which rows change when a new paged list
 * is submitted.
 */
class ChannelsAdapter :
    PagedListAdapter<Pair<Channel, List<EpgItem>>, ChannelsAdapter.ViewHolder>(
        DiffUtil()
    ) {

    /**
     * Must be set before any row is bound, because every bind dereferences it with !! to pick the
     * row background.
     */
    var tvStyle: TvStyle? = null

    /**
     * Holds the selected channel with its 1-based row number; the number gives the old row to
     * redraw when the selection moves.
     */
    var selectedChannel: Pair<Channel, Int>? = null

    /**
     * Each full bind replaces this, so it always resets the background of the holder that was
     * bound last.
     */
    var onSetChannelBackground: (() -> Unit)? = null

    var onClick: ((channel: Channel, epgItem: EpgItem?, num: Int, channelsAndEpg: List<EpgItem>?) -> Unit)? =
        null

    /**
     * Shows show start and end times as hours and minutes in the device's default time zone.
     */
    private val dataFormatToShow = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val dataFormat: SimpleDateFormat = SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss",
        Locale.getDefault()
    ).also {
        it.timeZone = TimeZone.getTimeZone("UTC")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_channal_list_item, parent, false)

        val params = view.layoutParams as RecyclerView.LayoutParams

        // Makes six rows fill the list's height, for example 1080 / 6 = 180 px.
        params.height = parent.measuredHeight / 6

        view.layoutParams = params

        return ViewHolder(
            view
        )
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // Ends the focus stream of the old item so a recycled view cannot click on behalf of the
        // channel it showed before.
        holder.subscription?.unsubscribe()
        super.onViewRecycled(holder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        getItem(position)?.let {
            // Row numbers shown to the user start at 1, so position 0 is channel 1.
            holder.bind(it, position + 1)
        }
    }

    // A fresh payload list that marks a change of the EPG data
    val payloads: MutableList<Any>
        get() = mutableListOf<Any>().let {
            it.add(EpgChanged)
            it
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        Log.e("OIJDOIDJIO", "DKODKDOD ${payloads}")
        // With no payloads the base class does a full bind; the payload bind below still runs and
        // then only resets the click listener and number.
        if (payloads.isEmpty()) super.onBindViewHolder(holder, position, payloads)
        getItem(position)?.let {
            holder.bind(it, position + 1, payloads)
        }
    }

    inner class ViewHolder(
        view: View
    ) : RecyclerView.ViewHolder(view) {

        var subscription: Subscription? = null
        var isClicked = false

        fun bind(
            data: Pair<Channel, List<EpgItem>?>,
            number: Int
        ) {
            // The current show is the first EPG item whose start and end, compared with epoch
            // milliseconds, enclose the present moment.
            val currentShow =
                data.second?.find { it.start < System.currentTimeMillis() && it.end > System.currentTimeMillis() }

            itemView.setOnClickListener {
                isClicked = true
                val oldNumber = selectedChannel?.second
                // Records the new selection before notifying, because the rebinds read
                // selectedChannel to choose the background.
                selectedChannel = Pair(data.first, number)
                val payloads = mutableListOf<Any>().let {
                    it.add(SelectedChanged)
                    it
                }
                // Subtracting one turns the 1-based number back into an adapter position; the
                // payload asks for a highlight refresh only, not a full rebind.
                notifyItemChanged(number - 1, payloads)
                oldNumber?.let { notifyItemChanged(it - 1, payloads) }
                onClick?.invoke(data.first, currentShow, number, data.second)
            }

            itemView.channel_item_name.text =
                data.first.name

            itemView.current_show_name.text =
                if (currentShow?.name.isNullOrEmpty()) {
                    "•••"
                } else {
                    currentShow?.name
                }

            itemView.current_show_duration.text =
                if (currentShow?.name.isNullOrEmpty()) {
                    "∞"
                } else {
                    "${dataFormatToShow.format(currentShow?.start)}-${dataFormatToShow.format(
                        currentShow?.end
                    )}"
                }

            itemView.channelNumber.text = "$number."

            Glide.with(itemView)
                .load(data.first.icon)
                .apply(RequestOptions().error(R.drawable.ic_tv_placeholder))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(itemView.channel_item_img.width, itemView.channel_item_img.height)
                .into(itemView.channel_item_img)

            itemView.channel_item_conteiner.setBackgroundResource(
                if (data.first.dbId == selectedChannel?.first?.dbId) {
                    tvStyle!!.selectedChannelBackground
                } else {
                    tvStyle!!.channelBackground
                }
            )

            // Enlarge the item on focus; if focus stays for a while, select the channel
            subscription = RxView.focusChanges(itemView)
                .doOnNext {
                    // Focus gain scales the row to 108%, and focus loss returns it to its normal
                    // size.
                    itemView.channel_item_conteiner.scaleX = if (!it) 1f else 1.08f
                    itemView.channel_item_conteiner.scaleY = if (!it) 1f else 1.08f
                }
                .debounce(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A settled focus selects the row unless a click already did; in that case the
                    // flag is cleared, so it suppresses one automatic click.
                    if (it.and(!isClicked)) {
                        itemView.performClick()
                    } else {
                        isClicked = false
                    }
                }

            onSetChannelBackground = {
                itemView.channel_item_conteiner?.let {
                    it.setBackgroundResource(
                        tvStyle!!.channelBackground
                    )
                }
            }
        }

        /**
         * Handles partial rebinds: it refreshes the click listener and number, then applies each
         * payload marker found in the lists.
         */
        fun bind(
            data: Pair<Channel, List<EpgItem>?>,
            number: Int,
            payloads: MutableList<Any>
        ) {
            itemView.setOnClickListener {
                isClicked = true
                val oldNumber = selectedChannel?.second
                selectedChannel = Pair(data.first, number)
                val payloads = mutableListOf<Any>().let {
                    it.add(SelectedChanged)
                    it
                }
                notifyItemChanged(number - 1, payloads)
                oldNumber?.let { notifyItemChanged(it - 1, payloads) }
                // The current show is found at click time here, so a click reports the show airing
                // then rather than at bind time.
                val currentShow =
                    data.second?.find { it.start < System.currentTimeMillis() && it.end > System.currentTimeMillis() }
                onClick?.invoke(data.first, currentShow, number, data.second)
            }

            itemView.channelNumber.text =
                ("$number.")

            payloads.forEach { payload ->
                (payload as? MutableList<*>)?.forEach {
                    when {
                        it == EpgChanged -> {
                            // Recomputes the show airing now, so an EPG payload refreshes the
                            // title and time range without reloading the icon.
                            val currentShow =
                                data.second?.find { it.start < System.currentTimeMillis() && it.end > System.currentTimeMillis() }

                            itemView.current_show_name.text =
                                if (currentShow?.name.isNullOrEmpty()) {
                                    "•••"
                                } else {
                                    currentShow?.name
                                }

                            itemView.current_show_duration.text =
                                if (currentShow?.name.isNullOrEmpty()) {
                                    "∞"
                                } else {
                                    "${dataFormatToShow.format(currentShow?.start)}-${dataFormatToShow.format(
                                        currentShow?.end
                                    )}"
                                }
                        }
                        it == SelectedChanged -> {
                            // Compares database ids, so a row stays highlighted after rebinding
                            // even when its Channel object is a different instance.
                            itemView.channel_item_conteiner.setBackgroundResource(
                                if (data.first.dbId == selectedChannel?.first?.dbId) {
                                    tvStyle!!.selectedChannelBackground
                                } else {
                                    tvStyle!!.channelBackground
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
