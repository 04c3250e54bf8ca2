/*
 * Integer start, end and duration for a programme; duration is stored rather than computed from
 * start and end.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.epg

data class Period(
    val duration: Int,
    val end: Int,
    val start: Int
)
