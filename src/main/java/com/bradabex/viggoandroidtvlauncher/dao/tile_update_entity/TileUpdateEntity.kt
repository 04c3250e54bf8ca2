package com.bradabex.viggoandroidtvlauncher.dao.tile_update_entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room names this table TileUpdateEntity; callers supply id, nothing auto-generates it.
 */
@Entity
data class TileUpdateEntity(
    val updatedAt: Long,
    @PrimaryKey val id:Int,
    val tileId: Int,
)
