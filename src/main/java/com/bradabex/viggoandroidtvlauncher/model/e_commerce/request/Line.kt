/*
 * Describes one order line: the product referenced only by its key, its title, quantity, price, a
 * comment and the chosen options.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.request

import com.google.gson.annotations.SerializedName

/**
 * The product is nested as a ProductPk, so it serializes as an object with a pk field rather than
 * a bare number.
 */
data class Line(
    @SerializedName("comment")
    val comment: String,

    @SerializedName("options")
    val options: List<OptionRequest>,

    @SerializedName("price")
    val price: Float,

    @SerializedName("product")
    val product: ProductPk,

    @SerializedName("product_title")
    val productTitle: String,

    @SerializedName("quantity")
    val quantity: Int
)
