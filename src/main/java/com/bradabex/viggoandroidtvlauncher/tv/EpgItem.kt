/*
 * Immutable programme-guide entry with Long start and end times and display text.
 */
package com.bradabex.viggoandroidtvlauncher.tv

data class EpgItem(
    val id: String,
    val start: Long,
    val end: Long,
    val name: String,
    val description: String,
    val icon: String
)
