/*
 * Carries one EPG page: a count, next and previous values, and results, all nullable.
 */
package com.bradabex.viggoandroidtvlauncher.model.epg

data class EpgList(
    val count: Int?,
    val next: String?,
    val previous: Any?,
    val results: List<Result>?
)
