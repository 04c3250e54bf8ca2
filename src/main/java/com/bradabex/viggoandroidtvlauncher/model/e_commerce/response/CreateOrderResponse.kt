/*
 * Holds the response for a created order, with its charges, lines, status and both total amounts;
 * any field may be null.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.response

data class CreateOrderResponse(val all_charges: List<Charge>?, val business_unit: Int?, val date: String?, val delivery_time: Int?,
                               val guest: String?, val included_charges: List<Charge>?,
                               val lines: List<Line>?, val operational_unit: Int?, val payment_option: Int?,
                               val pk: Int?, val status: Int?, val total: Float?,
                               val total_with_charges: Float?)
