/*
 * Holds one rating as a title, a code and an integer precedence.
 */
package com.bradabex.viggoandroidtvlauncher.model.nagra_epg

data class Rating(
    val Title: String,
    val code: String,
    val precedence: Int
)
