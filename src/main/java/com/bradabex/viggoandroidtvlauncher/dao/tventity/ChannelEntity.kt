/*
 * Room table of TV channels per tile, holding each channel's stream, logo and EPG id under renamed
 * columns.
 */
package com.bradabex.viggoandroidtvlauncher.dao.tventity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "channel_table",
    indices = [androidx.room.Index("tile_id")]
)
/**
 * The primary key is the generated sort_id, not channel_id, so a channel_id can repeat;
 * ChannelWithEpg joins EPG rows on channel_id, and isCurrent is stored as selected, starting
 * false.
 */
data class ChannelEntity(
    val createdAt: Long,
    val modifiedAt: Long,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "sort_id") val id:Long,
    @ColumnInfo(name = "channel_id") val channelId: String,
    @ColumnInfo(name = "tile_id") val tileId: Int,
    val epgId: String,
    @ColumnInfo(name = "display_name") val name: String,
    @ColumnInfo(name = "provider") val providerId: String,
    val category: String,
    @ColumnInfo(name = "logo") val iconUrl: String,
    @ColumnInfo(name = "href") val streamURL:String,

    @ColumnInfo(name = "selected") val isCurrent : Boolean = false
)
