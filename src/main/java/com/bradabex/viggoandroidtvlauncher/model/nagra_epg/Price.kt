/*
 * Immutable price record: an amount with currency and provider, plus startPurchase and endPurchase
 * kept as Double values.
 */
package com.bradabex.viggoandroidtvlauncher.model.nagra_epg

data class Price(
    val currency: String,
    val endPurchase: Double,
    val provider: String,
    val startPurchase: Double,
    val value: Double
)
