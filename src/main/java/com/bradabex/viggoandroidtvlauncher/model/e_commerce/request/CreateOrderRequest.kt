/*
 * Builds the body of a new order from its totals, payment and delivery choices, status and the
 * lines, each nested as a Line.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.request

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps the camelCase properties to snake_case keys; for example, totalWithCharges
 * is written as total_with_charges.
 */
data class CreateOrderRequest(
    @SerializedName("total")
    val total: Float,

    @SerializedName("total_with_charges")
    val totalWithCharges: Float,

    @SerializedName("payment_option")
    val paymentOption: Int,

    @SerializedName("delivery_time")
    val deliveryTime: Int,

    @SerializedName("status")
    val status: Int,

    @SerializedName("lines")
    val lines: List<Line>
)
