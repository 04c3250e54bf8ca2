/*
 * Holds a stream's case id, its status, a ticket list and an untyped viewer list.
 */
package com.bradabex.viggoandroidtvlauncher.model.tv

data class StreamConfig(
    val caseId: String,
    val status: String,
    val tickets: List<Ticket>,
    val viewers: List<Any>
)
