/*
 * Sign-out reminder read by Gson: "Language" maps to a multilingual string and "Title" to a plain
 * string.
 */
package com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model

import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.google.gson.annotations.SerializedName

data class SignoutReminder(
    @SerializedName("Language") val language: MultilangString,
    @SerializedName("Title") val title: String
)
