/*
 * Room table of named categories per tile, each marked selected unless created otherwise.
 */
package com.bradabex.viggoandroidtvlauncher.dao.tventity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "category_table",
    indices = [androidx.room.Index("tile_id")]
)
data class CategoryEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "category_id") val id:Int,
    val category: String,
    @ColumnInfo(name = "tile_id") val tileId: Int,
    val selected: Boolean = true,

    val createdAt: Long
)
