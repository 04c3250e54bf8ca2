package com.bradabex.viggoandroidtvlauncher.dao.tventity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "categories",
    indices = [androidx.room.Index("tileId")]
)
/**
 * Keyed by id alone; selected defaults to true, tileId is indexed.
 */
data class CategoryEntity(
    @PrimaryKey val id:Int,
    val category: String,
    val tileId: Int,
    val selected: Boolean = true,

    val createdAt: Long
)
