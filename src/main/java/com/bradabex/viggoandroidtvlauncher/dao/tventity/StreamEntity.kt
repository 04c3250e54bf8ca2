package com.bradabex.viggoandroidtvlauncher.dao.tventity

/**
 * Value holder; channelId is a Long here, unlike EpgEntity's String channelId.
 */
data class StreamEntity(
    val channelId: Long,
    val providerId: String,
    val url: String
)
