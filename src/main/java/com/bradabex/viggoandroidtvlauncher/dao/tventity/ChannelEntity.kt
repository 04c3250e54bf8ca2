package com.bradabex.viggoandroidtvlauncher.dao.tventity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "channels",
    indices = [androidx.room.Index("tileId")]
)
/**
 * ChannelWithEpg joins EPG rows on channelId, not the primary key id; isCurrent starts false.
 */
data class ChannelEntity(
    val createdAt: Long,
    val modifiedAt: Long,
    @PrimaryKey val id:Long,
    val channelId: String,
    val tileId: Int,
    val epgId: String,
    val name: String,
    val providerId: String,
    val category: String,
    val iconUrl: String,
    val streamURL:String,

    val isCurrent : Boolean = false
)
