/*
 * Describes a technical entry for a TV channel, including its network location, DRM id and product
 * references.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV

import com.google.gson.annotations.SerializedName

/**
 * Gson reads Description, NetworkLocation and Title from capitalised JSON keys; the other fields
 * match their property names.
 */
data class Technical(
    @SerializedName("Description")
    val description: String,
    @SerializedName("NetworkLocation")
    val networkLocation: String,
    @SerializedName("Title")
    val title: String,
    val drmId: String,
    val id: String,
    val productRefs: List<String>,
    val products: List<Any>,
    val tvChannel: Int
)
