/*
 * Describes one order line with its product, quantity, unit price, chosen options and comment;
 * total_price is stored, not computed from price and quantity, and implementing ListItem lets the
 * line be used wherever a ListItem is expected.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.request

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem

data class ConfirmOrderLineRequest(
    val pk: Int,
    val order: Int,
    val price: Float,
    val quantity: Int,
    val comment: String,
    val options: List<ConfirmOrderLineOptionRequest>,
    val product: ConfirmOrderProductRequest,
    val total_price: Float,
): ListItem
