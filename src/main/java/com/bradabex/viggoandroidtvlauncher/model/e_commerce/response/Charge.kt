/*
 * Holds one charge with its threshold amount and charge value; any field may be null.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.response

data class Charge(val id: Int?, val title: String?, val info: String?, val threshold_amount: Float?,
                  val charge: Float?, val service_provider: Int?)
