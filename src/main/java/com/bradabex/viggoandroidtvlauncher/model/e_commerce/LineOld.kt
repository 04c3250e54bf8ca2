/*
 * Holds one order line whose fields, even price and quantity, are all strings.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce

data class LineOld(
    val comment: String,
    val price: String,
    val product: String,
    val quantity: String
)
