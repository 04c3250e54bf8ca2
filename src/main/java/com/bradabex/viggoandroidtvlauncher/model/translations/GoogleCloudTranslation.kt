/*
 * Response root, where Gson maps the top-level "data" object into Data.
 */
package com.bradabex.viggoandroidtvlauncher.model.translations

import com.google.gson.annotations.SerializedName

data class GoogleCloudTranslation(
    @SerializedName("data")
    val `data`: Data
)
