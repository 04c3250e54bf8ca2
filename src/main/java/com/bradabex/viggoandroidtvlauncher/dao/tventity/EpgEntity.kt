package com.bradabex.viggoandroidtvlauncher.dao.tventity

/**
 * Plain value holder; equality and copy cover all thirteen fields.
 */
data class EpgEntity(
    val createdAt: Long,
    val modifiedAt: Long,
    val id: Int,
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
