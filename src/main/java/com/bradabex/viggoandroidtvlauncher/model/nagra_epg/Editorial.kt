/*
 * Immutable record of one channel entry: names, rating, localized title, support flags and
 * guard-time values.
 */
package com.bradabex.viggoandroidtvlauncher.model.nagra_epg

/**
 * deviceType and productRefs hold untyped elements, so any reader must check or cast each item.
 */
data class Editorial(
    val Rating: Rating,
    val Title: String,
    val _id: String,
    val active: Boolean,
    val catchUpSupport: Boolean,
    val companyId: String,
    val deviceType: List<Any>,
    val guardTime: Int,
    val guardTimeEnd: Int,
    val id: String,
    val longName: String,
    val nPvrSupport: String,
    val nls: Nls,
    val productRefs: List<Any>,
    val provider: String,
    val shortName: String,
    val startOverSupport: Boolean,
    val tvChannel: Int,
    val type: String
)
