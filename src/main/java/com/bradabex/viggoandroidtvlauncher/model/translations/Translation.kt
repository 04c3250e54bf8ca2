/*
 * Holds one translation result, which Gson fills from the JSON keys named in the annotations.
 */
package com.bradabex.viggoandroidtvlauncher.model.translations

import com.google.gson.annotations.SerializedName

data class Translation(
    @SerializedName("detectedSourceLanguage")
    val detectedSourceLanguage: String,
    @SerializedName("translatedText")
    val translatedText: String
)
