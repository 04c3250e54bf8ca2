/*
 * Describes a confirmed order with integer ids, codes and totals, its charges in two lists, and
 * its lines.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain

/**
 * Only lines is a var, so it can be reassigned after construction.
 */
data class ConfirmOrder (
    val pk: Int,
    val business_unit: Int,
    val operational_unit: Int,
    val guest: String,
    val total: Int,
    val total_with_charges: Int,
    val date: String,
    val status: Int,
    val payment_option: Int,
    val delivery_time: Int,
    val all_charges: List<ConfirmOrderCharge>,
    val included_charges: List<ConfirmOrderCharge>,
    var lines: List<ConfirmOrderLine>
)
