/*
 * Shows channel categories as focusable rows whose background reflects selection and focus, diffed
 * by CategoryDiffUtilCallback. A full bind sets the localized name, background, focus listener and
 * click handler; a payload bind reacts only to CategorySelectedChanged, redrawing the background
 * and replacing the focus listener. Both read tvStyle, so it has to be assigned before any row is
 * bound.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.manager.TvCategoryManager
import com.bradabex.viggoandroidtvlauncher.model.tv.TvStyle
import kotlinx.android.synthetic.main.item_channel_category.view.*

class ChannelCategoryAdapter : ListAdapter<Pair<String, Boolean>, ChannelCategoryAdapter.ViewHolder>(CategoryDiffUtilCallback()) {

    // Supplies the background resources; binding dereferences it with !!, so a null style throws
    // on bind.
    var tvStyle: TvStyle? = null

    // Called with the row's pair when a row is clicked; null means clicks do nothing.
    var onClick: ((item: Pair<String, Boolean>) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_channel_category, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(
            currentList[position]
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payloads the base class falls through to the full bind; the payload bind below
        // then finds nothing to apply.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        }
        holder.bind(
            currentList[position],
            payloads
        )
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(data: Pair<String, Boolean>) {
            // The stored key goes through TvCategoryManager for the displayed text.
            itemView.findViewById<TextView>(R.id.categoryName).text = TvCategoryManager.getLocalizedValue(data.first, itemView.context)

            // Selected rows keep their selected background; others use the plain one.
            val selectedBackground =
                if (data.second) tvStyle!!.selectedChannelBackground
                else tvStyle!!.channelBackground

            itemView.categoryName.setBackgroundResource(selectedBackground)

            // Focused rows grow to 108 percent; a focused unselected row gets the focus
            // background, and losing focus restores the background chosen above.
            itemView.setOnFocusChangeListener { _, hasFocus ->
                itemView.scaleX =
                    if (hasFocus) 1.08f
                    else 1f
                itemView.scaleY =
                    if (hasFocus) 1.08f
                    else 1f

                if (hasFocus) {
                    if (!data.second)
                        itemView.categoryName.setBackgroundResource(
                            tvStyle!!.focusedChannelBackground
                        )
                } else {
                    itemView.categoryName.setBackgroundResource(
                        selectedBackground
                    )
                }
            }

            itemView.setOnClickListener {
                onClick?.invoke(data)
            }
        }

        /**
         * Lists from getChangePayload arrive as payload entries, so each list is scanned for the
         * marker; other entries are ignored.
         */
        fun bind(data: Pair<String, Boolean>, payloads: MutableList<Any>) {
            payloads.forEach {
                if (it is List<*>) {
                    it.forEach { mL ->
                        if (mL == CategorySelectedChanged) {

                            val selectedBackground =
                                if (data.second) tvStyle!!.selectedChannelBackground
                                else tvStyle!!.channelBackground

                            itemView.categoryName.setBackgroundResource(selectedBackground)


                            // The listener is replaced because the old one captured the previous
                            // selected flag and background.
                            itemView.setOnFocusChangeListener { _, hasFocus ->
                                itemView.scaleX =
                                    if (hasFocus) 1.08f
                                    else 1f
                                itemView.scaleY =
                                    if (hasFocus) 1.08f
                                    else 1f

                                if (hasFocus) {
                                    if (!data.second)
                                        itemView.categoryName.setBackgroundResource(
                                            tvStyle!!.focusedChannelBackground
                                        )
                                } else {
                                    itemView.categoryName.setBackgroundResource(
                                        selectedBackground
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
