/*
 * Pairs the Int value used by default with the one used when selected.
 */
package com.bradabex.viggoandroidtvlauncher.model.tv

data class EpgColor(
    val default: Int,
    val selected: Int
)
