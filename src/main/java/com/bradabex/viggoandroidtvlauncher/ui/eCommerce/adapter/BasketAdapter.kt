/*
 * Binds a mixed list of ProviderProduct, Charge and OrderFooter items into rows of six TextViews
 * built in code. The owner sets the three click listeners and the currency. updateCurrency redraws
 * every row, because product and charge prices are formatted with that currency. When a new list
 * is submitted, ProductDiffUtilCallback decides which rows change.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.Charge
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.OrderFooter
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderProduct
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.Currency

/**
 * The order in the basket: one row per product (name, "-", quantity, "+", sub total, "x"), then
 * the charges, then the footer with the total. Rows are built in code, in the columns of the
 * basket's header (item, quantity, sub total). Prices are in hundredths, shown as "12.50 ₪".
 */
class BasketAdapter : ListAdapter<ListItem, BasketAdapter.ViewHolder>(ProductDiffUtilCallback()) {

    /**
     * Null until updateCurrency is called; prices then show no symbol, e.g. 1250 gives "12.50 ".
     */
    private var currency: Currency? = null
    private var onDeleteProduct: ((ProviderProduct) -> Unit)? = null
    private var onPlusProduct: ((ProviderProduct) -> Unit)? = null
    private var onMinusProduct: ((ProviderProduct) -> Unit)? = null

    fun setOnDeleteProduct(listener: (ProviderProduct) -> Unit) {
        onDeleteProduct = listener
    }

    fun setOnPlusProduct(listener: (ProviderProduct) -> Unit) {
        onPlusProduct = listener
    }

    fun setOnMinusProduct(listener: (ProviderProduct) -> Unit) {
        onMinusProduct = listener
    }

    fun updateCurrency(currency: Currency) {
        this.currency = currency
        notifyDataSetChanged()
    }

    /**
     * Divides hundredths by 100, so 1250 gives "12.50" plus the symbol. String.format uses the
     * default locale, so the decimal mark may be a comma.
     */
    private fun price(value: Int) = "${String.format("%.2f", value.toFloat() / 100)} ${currency?.symbol ?: ""}"

    /** Columns: 0 name/title, 1 minus, 2 quantity, 3 plus, 4 price, 5 delete. */
    class ViewHolder(val row: LinearLayout) : RecyclerView.ViewHolder(row) {
        fun cell(i: Int) = row.getChildAt(i) as TextView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Weights 4, 1 and 2 share the width among name, quantity and price, while the three
        // button cells take only their text width.
        val weights = floatArrayOf(4f, 0f, 1f, 0f, 2f, 0f)
        for (w in weights) {
            row.addView(TextView(parent.context).apply {
                setPadding(12, 8, 12, 8)
                // Weighted cells get width 0 so the weight alone sets their width; unweighted
                // cells need WRAP_CONTENT or they would have no width.
                layoutParams = LinearLayout.LayoutParams(if (w == 0f) ViewGroup.LayoutParams.WRAP_CONTENT else 0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, w)
            })
        }
        return ViewHolder(row)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // Cells 1, 3 and 5 are the buttons. Each branch sets their visibility and focus, because a
        // recycled row may have shown another kind of item.
        val buttons = listOf(holder.cell(1), holder.cell(3), holder.cell(5))
        when (item) {
            is ProviderProduct -> {
                holder.cell(0).text = item.name
                holder.cell(1).text = "-"
                holder.cell(2).text = item.quantity.toString()
                holder.cell(3).text = "+"
                // Row sub total, e.g. price 1250 and quantity 3 give 3750, shown as "37.50".
                holder.cell(4).text = price(item.price * item.quantity)
                holder.cell(5).text = "x"
                // the listeners are rebound so a recycled row passes its current product
                holder.cell(1).setOnClickListener { onMinusProduct?.invoke(item) }
                holder.cell(3).setOnClickListener { onPlusProduct?.invoke(item) }
                holder.cell(5).setOnClickListener { onDeleteProduct?.invoke(item) }
                buttons.forEach { it.visibility = View.VISIBLE; it.isFocusable = true }
            }
            is Charge -> {
                holder.cell(0).text = item.title
                // Cleared so that a recycled product row shows no stale quantity; the button cells
                // keep old text but are hidden.
                holder.cell(2).text = ""
                holder.cell(4).text = price(item.price)
                // INVISIBLE keeps the cells' space, so columns stay aligned with product rows;
                // unfocusable, so the D-pad skips them.
                buttons.forEach { it.visibility = View.INVISIBLE; it.isFocusable = false }
            }
            is OrderFooter -> {
                holder.cell(0).text = ""
                holder.cell(2).text = ""
                // Uses the footer's own currency rather than the adapter's, so its symbol shows
                // even before updateCurrency is called.
                holder.cell(4).text = "${String.format("%.2f", item.total_price.toFloat() / 100)} ${item.currency.symbol ?: ""}"
                buttons.forEach { it.visibility = View.INVISIBLE; it.isFocusable = false }
            }
        }
    }
}
