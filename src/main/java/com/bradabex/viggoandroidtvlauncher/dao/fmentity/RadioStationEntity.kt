package com.bradabex.viggoandroidtvlauncher.dao.fmentity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** Stations belonging to a Radio tile. */
@Entity(
    tableName = "radio_station_table",
    indices = [androidx.room.Index("tile_id")]
)
/**
 * Keyed by a generated id (the providers insert every station with 0), not stationId; isCurrent starts false, and the tileId index serves per-tile
 * queries.
 */
data class RadioStationEntity(
    val createdAt: Long,
    val modifiedAt: Long,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "sort_id") val id:Long,
    val stationId: String,
    @ColumnInfo(name = "tile_id") val tileId: Int,
    val name: String,
    @ColumnInfo(name = "provider") val providerId: String,
    val category: String,
    val iconUrl: String,
    val streamURL:String,

    @ColumnInfo(name = "selected") val isCurrent : Boolean = false
)
