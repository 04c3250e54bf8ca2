/*
 * Turns a stored channel-with-EPG record into a pair: a Channel built from the channel's fields,
 * keeping its isCurrent flag, and its programme entries mapped to EpgItem in list order.
 */
package com.bradabex.viggoandroidtvlauncher.tv

import androidx.arch.core.util.Function
import com.bradabex.viggoandroidtvlauncher.dao.tventity.ChannelWithEpg

internal object EpgDataSourceMapper :
    Function<ChannelWithEpg, Pair<Channel, List<EpgItem>>> {
    override fun apply(epg: ChannelWithEpg): Pair<Channel, List<EpgItem>> {
        return Channel(
            epg.channel.id,
            epg.channel.channelId,
            epg.channel.epgId,
            epg.channel.name,
            epg.channel.iconUrl,
            null,
            epg.channel.category,
            epg.channel.isCurrent,
        ) to epg.epg.map {
            // The item's id is the entry's channelId rather than a per-programme key, stop becomes
            // end, and icon is left empty.
            EpgItem(
                id = it.channelId,
                start = it.start,
                end = it.stop,
                name = it.title,
                description = it.description,
                icon = ""
            )
        }
    }
}
