/*
 * Immutable channel record; the stream and current programme may be null, and isCurrent defaults
 * to false.
 */
package com.bradabex.viggoandroidtvlauncher.tv

data class Channel(
    val dbId: Long,
    val id: String,
    val epgId: String,
    val name: String,
    val icon: String,
    val stream: String?,
    val category: String,
    val isCurrent: Boolean = false,
    val programm: EpgItem? = null
)
