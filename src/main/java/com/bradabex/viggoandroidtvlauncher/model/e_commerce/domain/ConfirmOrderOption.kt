/*
 * Immutable option value; data-class equality compares name, pk, description and price.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain

data class ConfirmOrderOption(
    val name: String,
    val pk: Int,
    val description: String,
    val price: Int
)
