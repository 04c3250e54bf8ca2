/*
 * Pairs a title, read from the JSON key Title, with a numeric langid.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV

import com.google.gson.annotations.SerializedName

data class Lang(
    @SerializedName("Title")
    val title: String,
    val langid: Int
)
