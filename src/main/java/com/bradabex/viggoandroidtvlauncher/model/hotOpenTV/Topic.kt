/*
 * Pairs a numeric ID, read from the JSON key "ID", with its Lang entries.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV

import com.google.gson.annotations.SerializedName

data class Topic(
    @SerializedName("ID")
    val id: Int,
    val lang: List<Lang>
)
