package com.bradabex.viggoandroidtvlauncher.dao.fmentity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Stations belonging to a Radio tile. */
@Entity(
    tableName = "radioStations",
    indices = [androidx.room.Index("tileId")]
)
/**
 * Keyed by id, not stationId; isCurrent starts false, and the tileId index serves per-tile
 * queries.
 */
data class RadioStationEntity(
    val createdAt: Long,
    val modifiedAt: Long,
    @PrimaryKey val id:Long,
    val stationId: String,
    val tileId: Int,
    val name: String,
    val providerId: String,
    val category: String,
    val iconUrl: String,
    val streamURL:String,

    val isCurrent : Boolean = false
)
