/*
 * Editorial data of a channel, nesting PlatformID entries and a Rating; annotations give the JSON
 * key names.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV

import com.google.gson.annotations.SerializedName

data class Editorial(
    @SerializedName("CUST_MultiLanguage")
    val custMultiLanguage: String,
    @SerializedName("PlatformID")
    val platformID: List<PlatformID>,
    @SerializedName("Rating")
    val rating: Rating,
    val id: String,
    val startOverSupport: Boolean
)
