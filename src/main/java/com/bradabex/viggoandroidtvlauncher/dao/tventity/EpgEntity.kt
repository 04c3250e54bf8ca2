/*
 * Defines the Room row kept in epg_table; Room makes one column per property, renaming id,
 * channelId, start and stop to epgid, channel_id, epg_start and epg_stop.
 */
package com.bradabex.viggoandroidtvlauncher.dao.tventity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, inserting an id of 0 lets Room assign the next key.
 */
@Entity(tableName = "epg_table")
data class EpgEntity(
    val createdAt: Long,
    val modifiedAt: Long,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "epgid") val id: Int,
    @ColumnInfo(name = "channel_id") val channelId: String,
    val tileId: Int,
    val created: String,
    val description: String,
    val episode: String,
    val rating: String,
    @ColumnInfo(name = "epg_start") val start: Long,
    @ColumnInfo(name = "epg_stop") val stop: Long,
    val title: String,
    val languageCode: String
)
