/*
 * Immutable record of one charge: id, title, info text, Float threshold and charge amounts, and a
 * provider id.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.request

data class ConfirmOrderChargeRequest(
    val id: Int,
    val title: String,
    val info: String,
    val threshold_amount: Float,
    val charge: Float,
    val service_provider: Int,
)
