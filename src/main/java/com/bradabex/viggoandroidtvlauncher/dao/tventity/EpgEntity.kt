package com.bradabex.viggoandroidtvlauncher.dao.tventity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Plain value holder; equality and copy cover all thirteen fields.
 */
@Entity
data class EpgEntity(
    val createdAt: Long,
    val modifiedAt: Long,
    @PrimaryKey val id: Int,
    val channelId: String,
    val tileId: Int,
    val created: String,
    val description: String,
    val episode: String,
    val rating: String,
    val start: Long,
    val stop: Long,
    val title: String,
    val languageCode: String
)
