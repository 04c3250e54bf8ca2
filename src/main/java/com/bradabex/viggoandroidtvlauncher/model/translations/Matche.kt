/*
 * One match entry. Gson maps its hyphenated JSON keys through SerializedName and reads the other
 * fields by their own names.
 */
package com.bradabex.viggoandroidtvlauncher.model.translations

import com.google.gson.annotations.SerializedName

/**
 * Because reference and usageCount are typed Any, Gson keeps whatever JSON type arrives, for
 * example numbers as Double.
 */
data class Matche(
    @SerializedName("create-date")
    val createDate: String,
    @SerializedName("created-by")
    val createdBy: String,
    val id: String,
    @SerializedName("last-update-date")
    val lastUpdateDate: String,
    @SerializedName("last-updated-by")
    val lastUpdatedBy: String,
    val match: Double,
    val quality: String,
    val reference: Any,
    val segment: String,
    val subject: String,
    val translation: String,
    @SerializedName("usage-count")
    val usageCount: Any
)
