/*
 * Holds a product's id, name, description, price, image URL and the list of options it offers.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.request

data class ConfirmOrderProductRequest(
    val pk: Int,
    val name: String,
    val description: String,
    val price: Float,
    val image_url: String,
    val options: List<ConfirmOrderProductOptionRequest>,
)
