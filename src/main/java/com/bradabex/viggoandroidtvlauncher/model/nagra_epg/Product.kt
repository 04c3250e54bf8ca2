/*
 * Holds one product record as an immutable value with a nested Price.
 */
package com.bradabex.viggoandroidtvlauncher.model.nagra_epg

data class Product(
    val _id: String,
    val businessProductRefs: List<Any>,
    val deviceType: List<Any>,
    val endPurchase: Double,
    val endValidity: Double,
    val id: String,
    val impulsive: Boolean,
    val isSOCU: Boolean,
    val ordering: Boolean,
    val price: Price,
    val provider: String,
    val startPurchase: Double,
    val startValidity: Double,
    val title: String,
    val type: String
)
