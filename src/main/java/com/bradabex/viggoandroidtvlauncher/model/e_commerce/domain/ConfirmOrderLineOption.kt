/*
 * Immutable record that nests a ConfirmOrderOption inside an order-line option entry.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain

data class ConfirmOrderLineOption(
    val id: Int,
    val comment: String,
    val price: Int,
    val order_line: Int,
    val option: ConfirmOrderOption
)
