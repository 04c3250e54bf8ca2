/*
 * Shows a searchable list of locales, each row with a round flag image loaded from app assets and
 * a name written in that locale's own language. The adapter reads from localesFiltered, which
 * starts as the full list and is swapped for each Filter result, after which every row is redrawn.
 * A row click reports a "language_country" string to mOnClickListener. When a focus listener is
 * set, a row that keeps focus for a second reports its flag's asset Uri. Each row's focus
 * subscription is stored on its view holder and cancelled when the view is recycled.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

import android.annotation.SuppressLint
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.jakewharton.rxbinding.view.RxView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class LocalesAdapter(
    private val locales: List<Locale>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * Receives the "language_country" string on a row click; while null, clicks do nothing.
     */
    var mOnClickListener: MyOnClickListener? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // The view is inflated without a parent, so its layout params are set by hand; the
        // 10-pixel bottom margin spaces the rows.
        val item = View.inflate(viewGroup.context, R.layout.locale_item, null)
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, 0, 0, 10)
        item.layoutParams = params

        return LocaleViewHolder(item)
    }

    /**
     * Unsubscribing stops a recycled holder's old focus subscription from reporting for a row it
     * no longer shows.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as LocaleViewHolder).subscription?.unsubscribe()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        // Counts the filtered list, so the size matches what publishResults last set.
        return localesFiltered.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as LocaleViewHolder
        // The flag path comes from the lowercase country code through
        // STRING_FORMAT_FLAG_FILE_PATH; if the asset fails to load, loadImage falls back to
        // viggologo.
        loadImage(
            Uri.parse(
                "file:///android_asset/" + String.format(
                    Settings.STRING_FORMAT_FLAG_FILE_PATH,
                    localesFiltered[position].country.lowercase(Locale.getDefault())
                )
            ),
            viewHolder.flagImage
        )

        // The country code in parentheses, e.g. "(FR)" for fr_FR, or nothing for a language-only
        // locale.
        val countryHint = if(localesFiltered[position].country == null
            || localesFiltered[position].country.isEmpty()) "" else {
            "(${localesFiltered[position].country})"
            }

        // For fr_FR this shows "français (France) (FR)"; a language-only locale gets its bare
        // self-localized name followed by a space.
        viewHolder.languageText.text = if (localesFiltered[position].country.isNullOrEmpty()) Locale(
            localesFiltered[position].language
        ).getDisplayName(
            Locale(localesFiltered[position].language)
        ) + " ${countryHint}"
        else Locale(
            localesFiltered[position].language,
            localesFiltered[position].country
        ).getDisplayName(
            Locale(
                localesFiltered[position].language,
                localesFiltered[position].country
            )
        ) + " ${countryHint}"

        // Rows must be focusable and clickable to take D-pad focus and clicks.
        viewHolder.itemView.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            isClickable = true

            // Focus is tracked only if the listener was set before this row was bound; inside run
            // the listener is the receiver, so onFocusPoused calls it.
            onFocusPousedListener?.run {
                // debounce passes on only the latest focus value after 1000 ms without change, so
                // moving quickly across rows reports nothing; it is true when this row holds
                // focus.
                viewHolder.subscription = RxView.focusChanges(viewHolder.itemView).debounce(1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if(it) onFocusPoused(Uri.parse(
                            "file:///android_asset/" + String.format(
                                Settings.STRING_FORMAT_FLAG_FILE_PATH,
                                localesFiltered[position].country.lowercase(Locale.getDefault())
                            )
                        ))
                    }
            }

            // Sends language and country joined by an underscore, e.g. "fr_FR", using the position
            // captured at bind time.
            setOnClickListener {
                mOnClickListener?.run {
                    onClick(
                        "${localesFiltered[position].language}_${localesFiltered[position].country}"
                    )
                }
            }
        }
    }

    /**
     * Loads the given model, cropped to a circle, showing viggologo when loading fails.
     */
    private fun loadImage(resource: Any, view: ImageView) {
        Glide.with(view.context).load(resource)
            .apply(RequestOptions().error(R.drawable.viggologo).transform(CircleCrop()))
            .into(view)
    }

    class LocaleViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var subscription: Subscription? = null

        val flagImage = item.findViewById<ImageView>(R.id.flag_image)
        val languageText = item.findViewById<TextView>(R.id.locale_language)
    }

    interface MyOnClickListener {
        fun onClick(newLocale: String)
    }

    /**
     * Starts as the full list; publishResults replaces it with each filter result.
     */
    var localesFiltered = locales
    var onFocusPousedListener: OnFocusPousedListener? = null

    interface OnFocusPousedListener {
        fun onFocusPoused(imgPath: Uri)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val charString: String = constraint.toString()
                // An empty query gives back the full list.
                val result: List<Locale> = if (charString.isEmpty()) {
                    locales
                } else {
                    val filteredList: MutableList<Locale> = ArrayList()
                    for (locale in locales) {
                        // A locale matches when the query, ignoring case, appears in its
                        // self-localized name or in its language name in the default locale, so on
                        // an English device both "deutsch" and "german" match de_DE.
                        if ((if (locale.country == null || locale.country.isEmpty()) Locale(
                                locale.language
                            ).getDisplayName(
                                Locale(locale.language)
                            ) + " " else Locale(
                                locale.language,
                                locale.country
                            ).getDisplayName(
                                Locale(locale.language, locale.country)
                            ) + " ").lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault())) ||
                            locale.getDisplayLanguage()
                                .lowercase(Locale.getDefault()).contains(charString.lowercase(Locale.getDefault()))
                        ) filteredList.add(locale)
                    }

                    filteredList
                }
                // android.widget.Filter runs performFiltering off the UI thread and hands this
                // result to publishResults on the UI thread.
                val filterResults = FilterResults()
                filterResults.values = result
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // values holds the list built in performFiltering; notifyDataSetChanged then
                // rebinds every row.
                localesFiltered = filterResults?.values as List<Locale>
                notifyDataSetChanged()
            }
        }
    }
}
