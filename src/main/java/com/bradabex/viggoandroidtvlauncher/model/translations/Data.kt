/*
 * Gson reads the JSON "translations" array into a list of Translation.
 */
package com.bradabex.viggoandroidtvlauncher.model.translations

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("translations")
    val translations: List<Translation>
)
