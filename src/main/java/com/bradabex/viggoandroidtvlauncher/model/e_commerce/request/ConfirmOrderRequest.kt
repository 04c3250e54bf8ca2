/*
 * Holds an order confirmation as one value whose fields are all fixed, except the list of lines,
 * which can be replaced after construction.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.request

/**
 * No SerializedName annotations here, so under Gson's default naming the snake_case property names
 * are the JSON keys.
 */
data class ConfirmOrderRequest(
    val pk: Int,
    val business_unit: Int,
    val operational_unit: Int,
    val guest: String,
    val total: Float,
    val total_with_charges: Float,
    val date: String,
    val status: Int,
    val payment_option: Int,
    val delivery_time: Int,
    val all_charges: List<ConfirmOrderChargeRequest>,
    val included_charges: List<ConfirmOrderChargeRequest>,
    var lines: List<ConfirmOrderLineRequest>,
)
