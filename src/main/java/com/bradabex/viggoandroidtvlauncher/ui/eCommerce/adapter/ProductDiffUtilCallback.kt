/*
 * Decides how a RecyclerView DiffUtil compares old and new cart entries, choosing the identity and
 * content checks by each ListItem's concrete subtype. DiffUtil calls areItemsTheSame first and
 * areContentsTheSame only for matched pairs. It calls getChangePayload only when contents differ,
 * so a bound row can be updated partially by marker objects instead of being rebound in full.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce.adapter

import androidx.recyclerview.widget.DiffUtil
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.Charge
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.OrderFooter
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderProduct
import timber.log.Timber

class ProductDiffUtilCallback :
    DiffUtil.ItemCallback<ListItem>() {

    /**
     * Products match on id, charges on title and footers on currency. Any other pairing is
     * reported as the same item only when both items are of the same type.
     */
    override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
        return if (oldItem is ProviderProduct && newItem is ProviderProduct) {
            Timber.w("oldProduct: ${oldItem.id}, ${oldItem.name}, ${oldItem.quantity}")
            Timber.w("newProduct: ${newItem.id}, ${newItem.name}, ${newItem.quantity}")
            oldItem.id == newItem.id
        } else if (oldItem is Charge && newItem is Charge) {
            oldItem.title == newItem.title
        } else if (oldItem is OrderFooter && newItem is OrderFooter) {
            oldItem.currency == newItem.currency
        } else oldItem.javaClass == newItem.javaClass
    }

    /**
     * Each type compares only its changing field: product quantity, charge price and footer total.
     * Any other same-type pair counts as unchanged, so its row is not rebound by the diff.
     */
    override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
        return if (oldItem is ProviderProduct && newItem is ProviderProduct) {
            oldItem.quantity == newItem.quantity
        } else if (oldItem is Charge && newItem is Charge) {
            oldItem.price == newItem.price
        } else if (oldItem is OrderFooter && newItem is OrderFooter) {
            oldItem.total_price == newItem.total_price
        } else true
    }

    override fun getChangePayload(oldItem: ListItem, newItem: ListItem): Any? {
        // A changed charge price has no marker, so it yields an empty list rather than null.
        val payloads = mutableListOf<Any>()

        Timber.d("submitList oldItem $oldItem")
        Timber.d("submitList newItem $newItem")

        if (oldItem is ProviderProduct && newItem is ProviderProduct) {
            Timber.v("oldProduct.quantity: ${oldItem.quantity} : newProduct.quantity: ${newItem.quantity}")
            // Example: quantity 2 becoming 3 returns [QuantityChanged].
            if (oldItem.quantity != newItem.quantity) payloads.add(QuantityChanged)
        }

        if (oldItem is OrderFooter && newItem is OrderFooter) {
            if (oldItem.total_price != newItem.total_price) payloads.add(TotalChanged)
        }

        Timber.v("getChangePayload: payloads = $payloads")

        return payloads
    }

}
