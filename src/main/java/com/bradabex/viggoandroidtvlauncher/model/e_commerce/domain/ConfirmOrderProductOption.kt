/*
 * Holds the same four fields as ConfirmOrderOption, but as a separate type, so the two never
 * compare equal.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain

data class ConfirmOrderProductOption(
    val pk: Int,
    val name: String,
    val description: String,
    val price: Int
)
