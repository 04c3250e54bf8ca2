/*
 * Plain holder for an option on an order line. All fields are nullable.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.response

data class LineOption(
    val comment: String?,
    val id: Int?,
    val option: CreateOrderOption?,
    val order_line: Int?,
    val price: Float?
)
