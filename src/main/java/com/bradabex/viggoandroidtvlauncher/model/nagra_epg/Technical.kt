/*
 * Immutable model of a channel's technical record, grouping identity, DRM, device, region and
 * product fields with nested Rating, Nls and Product values; it has no behaviour of its own.
 */
package com.bradabex.viggoandroidtvlauncher.model.nagra_epg

/**
 * Every property is non-null with no default, so each of the 25 values must be supplied; equals,
 * hashCode and copy cover them all, and nPvrSupport is a String unlike the Boolean support flags.
 */
data class Technical(
    val Description: String,
    val NetworkLocation: String,
    val Rating: Rating,
    val Title: String,
    val SourceId: String,
    val active: Boolean,
    val catchUpSupport: Boolean,
    val companyId: String,
    val deviceType: List<String>,
    val drmId: String,
    val drmInstanceName: String,
    val id: String,
    val longName: String,
    val mainChannelId: String,
    val nPvrSupport: String,
    val nls: Nls,
    val productRefs: List<String>,
    val products: List<Product>,
    val profileRef: String,
    val provider: String,
    val regions: List<Any>,
    val shortName: String,
    val startOverSupport: Boolean,
    val tvChannel: Int,
    val type: String
)
