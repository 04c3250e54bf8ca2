/*
 * Room row recording when a tile was last updated; its id is supplied by the caller, not
 * generated.
 */
package com.bradabex.viggoandroidtvlauncher.dao.tile_update_entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tile_update_table")
data class TileUpdateEntity(
    val updatedAt: Long,
    @PrimaryKey val id:Int,
    @ColumnInfo(name = "tile_id") val tileId: Int,
)
