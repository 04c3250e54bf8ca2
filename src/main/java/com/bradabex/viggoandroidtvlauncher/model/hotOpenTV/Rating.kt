/*
 * Wraps a single rating code string as an immutable data class.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV

data class Rating(
    val code: String
)
