/*
 * Plain holder for a product option. Every field may be null.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.response

data class Option(
    val id: Int?,
    val name: String?,
    val description: String?,
    val price: Float?,
    val product: Int?
)
