/*
 * A RecyclerView adapter that lists M3U channels, showing each row's number, its name cut before
 * any "[" and its logo, and it can narrow the list with a case-insensitive name filter. The filter
 * swaps in a new filteredChannels list, and the item count and all binding read from that list, so
 * positions always refer to the filtered view. Each bound row gets a focus subscription that
 * clicks the row once focus has held for a second, which routes through the shared click listener.
 * Recycling cancels that subscription. Text colours load from the config in the background at
 * construction, so rows bound before that keep the initial value 0.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding.view.RxView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.GraphicsParams
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils
import org.jetbrains.anko.doAsync
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import java.util.Locale
import java.util.concurrent.TimeUnit

class M3UListAdapter(var m3uList: List<M3UItem?>, private val context: Context, private val onClickListener: View.OnClickListener) : RecyclerView.Adapter<ViewHolder>(), Filterable {
    /**
     * Starts as the full list and is replaced only in publishResults.
     */
    private var filteredChannels: List<M3UItem?> = m3uList
    private var textColor = 0
    /**
     * Zero means onBindViewHolder applies no label background.
     */
    private var textBackgroundColor = 0
    private var subscription: List<Subscription> = ArrayList()


    /**
     * Called from onBindViewHolder with every row view as it is bound, whether or not it has
     * focus.
     */
    interface CurrentfocuseListner{
        fun currentsocuse (item: View)
    }
    var currentFocuse : CurrentfocuseListner?=null
    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query returns m3uList unchanged. Otherwise only items whose lowercased
             * channelName contains the lowercased query are kept, and null items or names drop
             * out. For example, "news" keeps "BBC News [HD]".
             */
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val charString = charSequence.toString()
                val filtered: List<M3UItem?> = if (charString.isEmpty()) {
                    m3uList
                } else {
                    val filteredList = m3uList.mapNotNull {
                        if (it?.channelName?.lowercase(Locale.getDefault())?.contains(charSequence.toString().lowercase(Locale.getDefault())) == true) {
                            it
                        } else {
                            null
                        }
                    }
                    filteredList.toMutableList()
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }
            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                filteredChannels = filterResults?.values as MutableList<M3UItem?>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Exposes the filtered list, so a caller can map adapter positions back to items.
     */
    val currentItemsList: List<M3UItem?>
        get() = filteredChannels

    override fun getItemCount(): Int {
        return filteredChannels.size
    }

    override fun onViewRecycled(viewHolder: ViewHolder) {
        // Without this, rebinding the same view would add a second focus subscription, and one
        // focus could then fire two clicks.
        if ((viewHolder as M3UViewHolder).subscription != null)
            viewHolder.subscription!!.unsubscribe()
        super.onViewRecycled(viewHolder)
    }
     var mCurrentFocus : View?=null
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val rowItem: View =
            LayoutInflater.from(parent.context).inflate(R.layout.iptv_row, parent, false)
        val rowViewHolder = M3UViewHolder(rowItem)
        val params = rowItem.layoutParams as RecyclerView.LayoutParams
        // The value is truncated to whole pixels, so 10dp at density 2.0 gives 20px.
        val margin = convertDpToPixels(10f, rowItem.context)
        params.marginEnd = margin
        rowItem.layoutParams = params
         val icon = rowItem.findViewById(R.id.ivIptvMenuIcon) as ImageView
         // maxWidth and maxHeight only take effect while adjustViewBounds is true.
         icon.adjustViewBounds = true
         icon.maxWidth = Settings.FLAG_LOGO_MAX_WIDTH
         icon.maxHeight = Settings.FLAG_LOGO_MAX_HEIGHT

        return rowViewHolder
    }
    fun convertDpToPixels(dp: Float, context: Context): Int {
        val resources = context.resources
        val metrics = resources.displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d("mFockusListener","p1 ="+position)
        val M3UView = holder as M3UViewHolder
        val view = M3UView.view
        // The row view carries its stream URL as its tag, which the shared click listener can read
        // from the clicked view.
        view.tag = filteredChannels[position]?.streamURL

        val item = M3UView.view
        currentFocuse?.currentsocuse(item)
        // focusChanges emits the current state first and then each change. With a 1000 ms
        // debounce, only a state held for a full second gets through. Scrolling quickly over rows
        // therefore clicks only the row where focus stops.
        M3UView.subscription = RxView.focusChanges(item)
            .debounce(1000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<Boolean> {
                override fun call(focused: Boolean?) {
                    Log.d("mFockusListener","it "+focused +" "+item.findViewById<TextView>(R.id.iptvLabel).text)
                    if(focused==true){
                        item.performClick()
                    }
                }

            })
        // M3U number
        M3UView.num.text = filteredChannels[position]?.getmNomInList().toString()
        M3UView.num.setTextColor(textColor)
        // M3U name, cut before the first "["
        M3UView.lable.text = if (filteredChannels[position]?.channelName?.indexOf("[") == -1
        ) filteredChannels[position]?.channelName else filteredChannels[position]?.channelName?.indexOf("[")?.let {
            filteredChannels[position]?.channelName?.subSequence(
                0,
                it
            ).toString()
        }
        M3UView.lable.setTextColor(textColor)
        // When the background colour is zero, the layout's own background is left in place.
        if (textBackgroundColor != 0) M3UView.lable.setBackgroundColor(textBackgroundColor)
        // If the logo fails to load, tv_icon is shown in its place.
        Glide.with(context)
            .load(filteredChannels[position]?.logoURL)
            .apply(RequestOptions().error(R.drawable.tv_icon))
            .into(M3UView.icon)
    }

    /**
     * Declared inner so that init can attach the adapter's onClickListener to every row.
     */
    inner class M3UViewHolder(itemView: View) : ViewHolder(itemView){
         var view: View = itemView
        var num: TextView
        var lable: TextView
        var icon: ImageView
         var subscription : Subscription ?= null

        init {
            num = itemView.findViewById<View>(R.id.txtnum) as TextView
            lable= itemView.findViewById<View>(R.id.iptvLabel) as TextView
            icon = itemView.findViewById<View>(R.id.ivIptvMenuIcon) as ImageView
            itemView.setOnClickListener(onClickListener)
        }
    }

    /**
     * Runs on a background thread and calls no notify method, so the new colours reach only rows
     * bound after it finishes.
     */
    init {
        doAsync {
            val config: Config? = DataManager.config.getValue()

            if (config != null && config.styles != null) {
                val defaultTileStyle: GraphicsParams? = config.styles?.get("DefaultTileStyle")

                if (defaultTileStyle != null) {
                    // The config string passes through ViewUtils.checkColor before
                    // Color.parseColor.
                    textColor = Color.parseColor(ViewUtils.checkColor(defaultTileStyle.textColor))
                    textBackgroundColor =
                        Color.parseColor(ViewUtils.checkColor(defaultTileStyle.textBackgroundColor))
                }
            }
        }
    }
}
