/*
 * Records one option chosen on an order line, nesting the option's own details beside the line's
 * price and comment.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.request

data class ConfirmOrderLineOptionRequest(
    val id: Int,
    val comment: String,
    val price: Float,
    val order_line: Int,
    val option: ConfirmOrderOptionRequest,
)
