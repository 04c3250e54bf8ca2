/*
 * Binds the services of a NagraEpg into a RecyclerView of channel rows, each one sixth of the
 * list's measured height. On construction it posts the EPG to
 * ChannelManager.filteredNagraChannels. While binding, it highlights the row that matches
 * ChannelManager.currentService. It scales a row up as soon as it gains focus. Once focus has
 * rested on a row for one second, it clicks that row, and the click passes the row position to
 * onClick. Each holder's focus subscription is created when the holder is bound and unsubscribed
 * when its view is recycled.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding.view.RxView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.manager.ChannelManager
import com.bradabex.viggoandroidtvlauncher.model.nagra_epg.NagraEpg
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class NagraChannelsAdapter(
    var nagraEpg: NagraEpg?,
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set from nagraEpg in init. Counting and binding read only this field, so assigning a new
     * nagraEpg later does not change the rows shown.
     */
    private var filteredChannels: NagraEpg?
    var selectedView: View? = null
    /**
     * When true, binding position 0 clicks that row at once, so it becomes the chosen channel each
     * time it is bound.
     */
    var firstToggle = false
    var currentFocuse: CurrentfocuseListner? = null
    private var subscription: List<Subscription> = ArrayList<Subscription>()

    init {
        filteredChannels = nagraEpg
        ChannelManager.filteredNagraChannels.postValue(nagraEpg)
    }

    /**
     * Returns zero when either the EPG or its service list is null.
     */
    override fun getItemCount(): Int {
        return if (filteredChannels != null && filteredChannels!!.services != null) {
            filteredChannels!!.services!!.size
        } else {
            0
        }
    }

    val dataFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    val dataFormatToShow = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Kotlin runs initializers in declaration order, so this block must follow dataFormat's
     * declaration. It makes only dataFormat use UTC; dataFormatToShow keeps the device's default
     * zone.
     */
    init {
        dataFormat.timeZone = TimeZone.getTimeZone("UTC")
    }

    var onClick: ((View, Int) -> Unit)? = null
    var mCurrentFocus: View? = null

    /**
     * The cast holds because onCreateViewHolder only creates M3UViewHolder instances.
     * Unsubscribing stops the old focus stream, so a recycled view cannot click a row it no longer
     * shows.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as M3UViewHolder
        if (viewHolder.subscription != null) {
            viewHolder.subscription!!.unsubscribe()
        }
        super.onViewRecycled(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_channal_list_item, parent, false)
        val holder = M3UViewHolder(
            view
        )
        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // For example, a 1080 px list gives 180 px rows. A parent that has not been measured yet
        // gives height 0.
        layoutParams.height = parent.measuredHeight / 6
        holder.itemView.layoutParams = layoutParams
        return holder
    }

    /**
     * Truncates toward zero. For example, 10 dp at density 2.0 gives 20 px.
     */
    fun convertDpToPixels(dp: Float, context: Context): Int {
        return (TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )).toInt()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as M3UViewHolder
        // Replaces the empty listener set in the holder's init. The position is captured at bind
        // time.
        holder.item.setOnClickListener { view ->
            onClick?.invoke(view, position)
        }
        // Backgrounds are set only while a current service exists. Without one, a recycled view
        // keeps whatever background it had before.
        val currentService = ChannelManager.currentService.value
        if (currentService != null) {
            // indexOf compares with equals and returns -1 when the service is absent, so then no
            // row is highlighted.
            if (position == filteredChannels?.services?.indexOf(currentService)) {
                val constraintLayout =
                    holder.item.findViewById<ConstraintLayout>(R.id.channel_item_conteiner)
                constraintLayout.background =
                    holder.item.resources.getDrawable(R.drawable.bg_channel_selected, null)
                selectedView = holder.item
            } else {
                val constraintLayout =
                    holder.item.findViewById<ConstraintLayout>(R.id.channel_item_conteiner)
                constraintLayout.background =
                    holder.item.resources.getDrawable(R.drawable.bg_item_channal, null)
            }
        }
        val model = filteredChannels?.services?.get(position)
        holder.item.tag = model

        currentFocuse?.currentsocuse(holder.item)
        // doOnNext scales on every focus event immediately. debounce passes only the last event
        // after 1000 ms without another, so moving quickly across rows clicks only the row where
        // focus stops.
        holder.subscription = RxView.focusChanges(holder.item)
            .doOnNext {
                if (it) {
                    val constraintLayout =
                        holder.item.findViewById<ConstraintLayout>(R.id.channel_item_conteiner)
                    constraintLayout.scaleX = 1.08f
                    constraintLayout.scaleY = 1.08f
                } else {
                    val constraintLayout =
                        holder.item.findViewById<ConstraintLayout>(R.id.channel_item_conteiner)
                    constraintLayout.scaleX = 1.0f
                    constraintLayout.scaleY = 1.0f
                }
            }
            .debounce(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // A focused item becomes the clicked channel once focus has settled
                if (it) {
                    selectedView?.findViewById<ConstraintLayout>(R.id.channel_item_conteiner)?.background =
                        holder.item.resources.getDrawable(R.drawable.bg_item_channal, null)
                    // Triggers the click listener set above, which invokes onClick with this row's
                    // position.
                    holder.item.performClick()
                }
            }

        if (firstToggle && position == 0) {
            holder.item.performClick()
        }

        // Program name and duration show fixed placeholders, and the icon always loads the
        // placeholder drawable.
        holder.show.text = "•••"
        holder.showDuration.text = "∞"
        holder.lable.text = filteredChannels?.services?.get(position)?.technical?.shortName
        Glide.with(context).load(R.drawable.ic_tv_placeholder).apply(
            RequestOptions().error(
                R.drawable.ic_tv_placeholder
            )
        ).into(holder.icon)
    }

    /**
     * Caches the four child views, and holds the focus subscription so onViewRecycled can cancel
     * it.
     */
    inner class M3UViewHolder(val item: View) : RecyclerView.ViewHolder(item) {
        var lable: TextView = item.findViewById(R.id.channel_item_name)
        var icon: ImageView = item.findViewById(R.id.channel_item_img)
        var show: TextView = item.findViewById(R.id.current_show_name)
        var showDuration: TextView = item.findViewById(R.id.current_show_duration)


        var subscription: Subscription? = null
        init {
            item.setOnClickListener {
            }
        }
    }

    private var textBackgroundColor = 0
    private var textColor = 0

    fun offSelectedView() {
    }

    /**
     * Called with each row's view every time that row is bound.
     */
    interface CurrentfocuseListner {
        fun currentsocuse(item: View)
    }
}
