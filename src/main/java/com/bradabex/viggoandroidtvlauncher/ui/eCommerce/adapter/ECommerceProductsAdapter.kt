/*
 * Shows products as rows with an image, name, description and a price with its currency symbol.
 * Taps are forwarded through the onClick callback. The whole list is replaced through submit.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderProduct

class ECommerceProductsAdapter : RecyclerView.Adapter<ECommerceProductsAdapter.ViewHolder>() {

    private var products = listOf<ProviderProduct>()

    /**
     * Looked up when a row is tapped, so it may be assigned after binding; while it is null, taps
     * are ignored.
     */
    var onClick: ((ProviderProduct) -> Unit)? = null

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val iv: ImageView = v.findViewById(R.id.iv_item_e_commerce_product_image)
        private val tvName: TextView = v.findViewById(R.id.iv_item_e_commerce_product_name)
        private val tvDescription: TextView = v.findViewById(R.id.iv_item_e_commerce_product_description)
        private val tvPrice: TextView = v.findViewById(R.id.tv_item_e_commerce_product_price)

        fun bind(product: ProviderProduct) {
            // Glide loads the image asynchronously into the row's ImageView, keyed to the item
            // view's context.
            Glide.with(itemView.context).load(product.imageUrl).into(iv)
            tvName.text = product.name
            tvDescription.text = product.description
            // The integer price is divided by 100 and formatted with two decimals, so 1250 becomes
            // 12.50. The decimal separator follows the device's default locale.
            val price = (product.price.toFloat() / 100).let {
                String.format("%.2f", it)
            }
            // For example, a price of 12.50 and a symbol of € are shown as 12.50 €.
            val priceWithCurrency = "$price ${product.currency.symbol}"
            tvPrice.text = priceWithCurrency
            itemView.setOnClickListener {
                onClick?.invoke(product)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_e_commerce_product, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = products.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(products[position])
    }

    /**
     * Replaces the whole list reference and redraws all rows, so callers should pass a list they
     * will not mutate afterward.
     */
    fun submit(products: List<ProviderProduct>) {
        this.products = products
        notifyDataSetChanged()
    }
}
