/*
 * Immutable product record whose options list holds ConfirmOrderProductOption values; equality
 * compares every field, list included.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain

data class ConfirmOrderProduct(
    val pk: Int,
    val name: String,
    val description: String,
    val price: Int,
    val image_url: String,
    val options: List<ConfirmOrderProductOption>
)
