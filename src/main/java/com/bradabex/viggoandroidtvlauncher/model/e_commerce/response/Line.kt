/*
 * Plain data holder for one order line. Every field is nullable.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.response

data class Line(
    val comment: String?,
    val options: List<LineOption>?,
    val order: Int?,
    val pk: Int?,
    val price: Float?,
    val product: CreateOrderProduct?,
    val quantity: Int?,
    val total_price: Float?
)
