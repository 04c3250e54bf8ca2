/*
 * Describes one EPG programme with its text, id, Period timing and service reference.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.epg

import com.google.gson.annotations.SerializedName

/**
 * Gson reads Synopsis and Title from capitalised keys; the other fields match their property
 * names.
 */
data class Programme(
    @SerializedName("Synopsis")
    val synopsis: String,
    @SerializedName("Title")
    val title: String,
    val id: String,
    val period: Period,
    val serviceRef: String
)
