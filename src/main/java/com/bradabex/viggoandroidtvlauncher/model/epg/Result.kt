/*
 * Describes one EPG entry, with every field defaulting to null so an entry can be built from any
 * subset of values.
 */
package com.bradabex.viggoandroidtvlauncher.model.epg

/**
 * Start and stop stay plain strings, and none of the shown code parses them.
 */
data class Result(
    val category: Any? = null,
    val channel: String? = null,
    val country: Any? = null,
    val created: String? = null,
    val credits: Any? = null,
    val description: String? = null,
    val episode: Any? = null,
    val id: Int? = null,
    val modified: String? = null,
    val rating: Any? = null,
    val start: String? = null,
    val stop: String? = null,
    val title: String? = null,
    val year: Any? = null
)
