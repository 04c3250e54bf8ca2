/*
 * Holds one ticket string together with its url and vendor name.
 */
package com.bradabex.viggoandroidtvlauncher.model.tv

data class Ticket(
    val ticket: String,
    val url: String,
    val vendor: String
)
