/*
 * Top-level guide result holding the list of services, plus a record count and a version string.
 */
package com.bradabex.viggoandroidtvlauncher.model.nagra_epg

data class NagraEpg(
    val services: List<Service>,
    val total_records: Int,
    val version: String
)
