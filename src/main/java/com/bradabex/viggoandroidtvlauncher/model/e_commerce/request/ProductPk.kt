/*
 * Wraps a product's integer key so that a Line serializes it as an object with a pk field.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.request

import com.google.gson.annotations.SerializedName

data class ProductPk(
    @SerializedName("pk")
    val pk: Int
)
