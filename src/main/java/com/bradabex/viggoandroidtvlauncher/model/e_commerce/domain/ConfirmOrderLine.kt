/*
 * Describes one confirmed order line with its product, chosen options, quantity and integer
 * prices.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem

/**
 * Implements ListItem, so it can share a list with Charge and OrderFooter.
 */
data class ConfirmOrderLine(
    val pk: Int,
    val order: Int,
    val price: Int,
    val quantity: Int,
    val comment: String,
    val options: List<ConfirmOrderLineOption>,
    val product: ConfirmOrderProduct,
    val total_price: Int
): ListItem
