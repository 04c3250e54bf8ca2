/*
 * Shows a list of product categories, one row per category with its name. A tap on a row hands
 * that category to the onClick callback.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderCategory

class ECommerceCategoriesAdapter : RecyclerView.Adapter<ECommerceCategoriesAdapter.ViewHolder>() {

    private var categoryResponseItems = listOf<ProviderCategory>()

    /**
     * Read at click time, so it can be set after rows are bound; taps do nothing while it is null.
     */
    var onClick: ((ProviderCategory) -> Unit)? = null

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val textView: TextView = v.findViewById(R.id.tv_item_e_commerce_category)

        fun bind(item: ProviderCategory) {
            textView.text = item.name
            itemView.setOnClickListener {
                onClick?.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_e_commerce_category, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = categoryResponseItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = categoryResponseItems[position]
        holder.bind(item)
    }

    /**
     * Swaps in the caller's list as-is and redraws every row, with no per-item diffing.
     */
    fun submit(categoryResponse: List<ProviderCategory>) {
        categoryResponseItems = categoryResponse
        notifyDataSetChanged()
    }
}
