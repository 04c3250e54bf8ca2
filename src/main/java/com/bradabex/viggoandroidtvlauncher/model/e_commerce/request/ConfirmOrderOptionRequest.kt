/*
 * Holds an option's name, id, description and Float price, as nested inside each order-line
 * option.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.request

data class ConfirmOrderOptionRequest(
    val name: String,
    val pk: Int,
    val description: String,
    val price: Float,
)
