package com.bradabex.viggoandroidtvlauncher.dao.tventity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room relation wrapper for a [ChannelEntity] plus its associated [EpgEntity] rows.
 * Joined on [ChannelEntity.channelId] == [EpgEntity.channelId].
 */
data class ChannelWithEpg(
    @Embedded val channel: ChannelEntity,
    @Relation(
        parentColumn = "channel_id",
        entityColumn = "channel_id",
    )
    val epg: List<EpgEntity>,
)
