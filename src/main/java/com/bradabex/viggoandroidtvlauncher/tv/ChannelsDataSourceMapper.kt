/*
 * Turns a stored channel-with-EPG record into a Channel, copying only the channel's own fields and
 * discarding its programme entries.
 */
package com.bradabex.viggoandroidtvlauncher.tv

import android.util.Log
import androidx.arch.core.util.Function
import com.bradabex.viggoandroidtvlauncher.dao.tventity.ChannelWithEpg

internal object ChannelsDataSourceMapper : Function<ChannelWithEpg, Channel> {
    override fun apply(epg: ChannelWithEpg): Channel {
        Log.e("KDLKDLKD111111", epg.channel.name.toString())
        // The sixth argument is null and the last is false, so the stored isCurrent flag is
        // dropped here.
        return Channel(
            epg.channel.id,
            epg.channel.channelId,
            epg.channel.epgId,
            epg.channel.name,
            epg.channel.iconUrl,
            null,
            epg.channel.category,
            false,
        )

    }
}
