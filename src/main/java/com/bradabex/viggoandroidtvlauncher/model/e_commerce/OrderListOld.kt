/*
 * Groups string-typed order lines with a mac string and a string total.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce

data class OrderListOld(
    val lines: List<LineOld>,
    val mac: String,
    val total: String
)
