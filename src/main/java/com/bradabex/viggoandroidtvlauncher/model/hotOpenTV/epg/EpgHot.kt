/*
 * EPG response holding a programme list, which may be null, plus a record total and version.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.epg

data class EpgHot(
    val programmes: List<Programme>?,
    val total_records: Int,
    val version: String
)
