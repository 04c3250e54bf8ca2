/*
 * Room row in stream_table that maps each channelId and providerId pair, the composite primary
 * key, to exactly one url.
 */
package com.bradabex.viggoandroidtvlauncher.dao.tventity

import androidx.room.Entity

@Entity(tableName = "stream_table", primaryKeys = ["channelId", "providerId"])
data class StreamEntity(
    val channelId: Long,
    val providerId: String,
    val url: String
)
