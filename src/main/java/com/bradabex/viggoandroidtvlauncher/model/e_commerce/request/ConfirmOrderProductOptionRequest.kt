/*
 * Holds one option offered by a product: its id, name, description and Float price.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.request

data class ConfirmOrderProductOptionRequest(
    val pk: Int,
    val name: String,
    val description: String,
    val price: Float,
)
