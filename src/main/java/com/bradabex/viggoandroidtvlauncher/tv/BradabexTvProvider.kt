/*
 * Serves a launcher tile's TV channels, categories, programme guide and screen styling from an M3U
 * playlist and a remote guide API, keeping the data in TvDao. download fetches and parses the
 * playlist, replaces the tile's channels and categories, then calls getEpg to fill up to seven
 * days of guide per channel unless the stored guide is under a day old. The read side exposes
 * paging data sources and a category Flow that map DAO entities to Channel and EpgItem. TvDao and
 * the API client come from Koin on first use.
 */
package com.bradabex.viggoandroidtvlauncher.tv

import android.content.Context
import androidx.paging.DataSource
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.dao.TvDao
import com.bradabex.viggoandroidtvlauncher.dao.tventity.CategoryEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.ChannelEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.EpgEntity
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgList
import com.bradabex.viggoandroidtvlauncher.model.tv.EpgColor
import com.bradabex.viggoandroidtvlauncher.model.tv.PlayerStyle
import com.bradabex.viggoandroidtvlauncher.model.tv.TvStyle
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiInterface
import com.bradabex.viggoandroidtvlauncher.`object`.AdditionalParams
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.parse.M3UToolSet
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.koin.core.KoinComponent
import kotlin.LazyThreadSafetyMode

class BradabexTvProvider(private val context: Context) : TVProvider, KoinComponent {

    /**
     * Resolved from Koin on first access with no locking, so the first call sets the cost of the
     * lookup.
     */
    private val tvDao: TvDao by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<TvDao>() }

    private val api: BradabexApiInterface by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<BradabexApiInterface>() }

    /**
     * Turns the API's start and stop strings into epoch milliseconds in the device's default time
     * zone; getEpg shares this one instance for all parsing.
     */
    private val dataFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Always reports success and ignores both arguments, because no setup happens here.
     */
    override suspend fun init(tile: Tile, adParams: AdditionalParams?): Boolean = true

    override fun getChannelsDataSource(tile: Int): DataSource.Factory<Int, Channel> {
        // Builds a Channel from each stored row, with isCurrent always false; getEpgDataSource
        // copies the stored flag instead.
        return tvDao.getChannelsDataSource(tile).map { channel ->
            Channel(
                dbId = channel.id,
                id = channel.channelId,
                epgId = channel.epgId,
                name = channel.name,
                icon = channel.iconUrl,
                category = channel.category,
                stream = channel.streamURL,
                isCurrent = false
            )
        }
    }

    override fun getEpgDataSource(
        tile: Int,
        category: String?
    ): androidx.paging.DataSource<Long, Pair<Channel, List<EpgItem>>> {
        // TvDataSource is keyed by Long and filtered by category. Each item pairs one channel with
        // its guide entities, turned into EpgItems with an empty icon.
        return TvDataSource(tileId = tile, dao = tvDao, filter = category).map { epg ->
            val channel = Channel(
                dbId = epg.channel.id,
                id = epg.channel.channelId,
                epgId = epg.channel.epgId,
                name = epg.channel.name,
                icon = epg.channel.iconUrl,
                category = epg.channel.category,
                stream = epg.channel.streamURL,
                isCurrent = epg.channel.isCurrent
            )
            // The entity's channelId is the channel's epgId, because getEpg stores it that way, so
            // each EpgItem id is that value.
            val epgList = epg.epg.map { epgEntity ->
                EpgItem(
                    id = epgEntity.channelId,
                    start = epgEntity.start,
                    end = epgEntity.stop,
                    name = epgEntity.title,
                    description = epgEntity.description,
                    icon = ""
                )
            }
            Pair(channel, epgList)
        }
    }

    /**
     * Order matters: existing channels are cleared only after the playlist is fetched and parsed,
     * so if the download or parse throws, the tile keeps its channels.
     */
    override suspend fun download(tile: Tile) {

        // The tile action's localized text is used as the playlist URL.
        val m3uUrl = tile.action.actionParam.getLocalizedText(context)
        val m3uString = api.downloadFile(m3uUrl).string()
        val m3uItems = M3UToolSet.loadString(m3uString)

        // Channels and categories for this tile are removed before the new set is written, so the
        // tile shows only the latest playlist.
        tvDao.clearChannels(tile.id)

        tvDao.deleteCategory(tile.id)

        // The "All" row is written before the playlist groups and is marked selected like them.
        tvDao.insertCategory(
            CategoryEntity(
                id = 0,
                category = "All",
                tileId = tile.id,
                selected = true,
                createdAt = System.currentTimeMillis()
            )
        )

        // Any null playlist field becomes an empty string, and each row is tagged with the fixed
        // provider id "bradabex".
        val channelEntities = m3uItems.items.map { m3uItem ->
            ChannelEntity(
                createdAt = System.currentTimeMillis(),
                modifiedAt = System.currentTimeMillis(),
                id = 0L,
                channelId = m3uItem.channelID ?: "",
                tileId = tile.id,
                epgId = m3uItem.getmEpgId() ?: "",
                name = m3uItem.channelName ?: "",
                providerId = "bradabex",
                category = m3uItem.groupTitle ?: "",
                iconUrl = m3uItem.logoURL ?: "",
                streamURL = m3uItem.streamURL ?: ""
            )
        }

        tvDao.insertChannels(channelEntities)

        // toSet removes duplicate group titles, and all null titles become one entry. For example,
        // groups News, News and null give two inserts: "News" and "".
        val categoryEntities =
            m3uItems.items.map { item -> item.groupTitle }.toSet()

        categoryEntities.forEach { category ->
            tvDao.insertCategory(
                CategoryEntity(
                    id = 0,
                    category = category ?: "",
                    tileId = tile.id,
                    selected = true,
                    createdAt = System.currentTimeMillis()
                )
            )
        }


        // This runs after the inserts so getEpg reads the new channel list, and download does not
        // return until the guide fetch ends.
        getEpg(tile)
    }

    override suspend fun getStreamUrl(channel: Channel): String {
        // A channel without a stream gives an empty string rather than null.
        return channel.stream ?: ""
    }

    suspend fun getEpg(tile: Tile) {

        val channels = tvDao.getChannels(tile.id)

        // The freshness check reads the whole tile's guide, not this channel's, so it is
        // read once before any channel's inserts.
        val epg = tvDao.getEpg(tile.id)

        // Each channel's guide rows are found by its epgId, not by its database id.
        for (channel in channels) {

            // Skip the refresh when the stored EPG is less than a day old
            if (!epg.isNullOrEmpty() && epg.firstOrNull { it.createdAt > 0 }?.createdAt.let { createdAt ->
                    System.currentTimeMillis() - (createdAt ?: 0) <= 86400000
                }
            ) {
                // The row checked is the first stored row with a positive createdAt, and null
                // counts as 0. So the decision is the same for every channel. A row 25 hours old
                // gives 90,000,000 ms, which is more than 86,400,000 ms, so the guide is
                // refreshed.
                continue
            }

            // The old guide for this epgId is removed before any day is fetched, so a day whose
            // request fails is left empty.
            tvDao.deleteEpg(channel.epgId)

            // Request the programme guide for days 1 to 7
            for (i in 1..7) {
                // Any failure for one day becomes an empty result, so the loop goes on to the
                // remaining days.
                val epgList = try {
                    // The request is identified by the Wi-Fi MAC stored in Preferences, and the
                    // day number is sent as a string from "1" to "7".
                    api.getEpgByChannelIdS(
                        mac = Preferences.getKeyWifiMac(context),
                        channelId = channel.epgId,
                        day = i.toString()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    EpgList(
                        count = 0,
                        next = "0",
                        previous = 0,
                        results = emptyList()
                    )
                }

                epgList.results?.forEach { result ->
                    val start = runCatching { dataFormat.parse(result?.start).time }.getOrNull() ?: return@forEach
                    val stop = runCatching { dataFormat.parse(result?.stop).time }.getOrNull() ?: return@forEach
                    // The server id is kept, or 0 if it is missing, and the language code is
                    // fixed.
                    tvDao.insertEPG(
                        epg = EpgEntity(
                            modifiedAt = System.currentTimeMillis(),
                            createdAt = System.currentTimeMillis(),
                            id = result?.id ?: 0,
                            channelId = channel.epgId,
                            tileId = tile.id,
                            created = result?.created ?: "",
                            description = result?.description ?: "",
                            episode = result?.episode?.toString() ?: "",
                            rating = result?.rating?.toString() ?: "",
                            start = start,
                            stop = stop,
                            title = result?.title ?: "",
                            languageCode = "he_IL"
                        )
                    )
                }
            }
        }
    }

    override suspend fun getCategories(tile: Int): Flow<List<String>> {
        // Each list the DAO emits is mapped to plain category names, so the Flow updates whenever
        // the stored categories change.
        return tvDao.getCategories(tile).map { categories ->
            categories.map { it.category }
        }
    }

    /**
     * The style is built from fixed resource ids and is the same for every tile.
     */
    override fun getStyle(): TvStyle {

        val playerStyle = PlayerStyle(
            headerStyle = R.drawable.player_gradient_top_hot,
            footerStyle = R.drawable.player_gradient_bottom_hot
        )

        val epgColor = EpgColor(
            default = R.color.channel_default_hot,
            selected = R.color.channel_focused_hot
        )

        return TvStyle(
            background = R.drawable.tv_screen_background,
            channelBackground = R.drawable.bg_item_channel_hot,
            selectedChannelBackground = R.drawable.bg_channel_selected_hot,
            focusedChannelBackground = R.drawable.bg_channel_focused_hot,
            playerStyle = playerStyle,
            epgBtnBackground = R.drawable.bg_epg_button_hot,
            epgColor = epgColor
        )
    }

    override suspend fun setCurrentChannel(channel: Channel, tile: Tile) {
        // The entity is rebuilt from the Channel with fresh timestamps, provider id "1" and
        // isCurrent false. The tile id is passed separately, and updateCurrentChannel decides how
        // the current flag is set.
        tvDao.updateCurrentChannel(
            ChannelEntity(
                createdAt = System.currentTimeMillis(),
                modifiedAt = System.currentTimeMillis(),
                id = channel.dbId,
                channelId = channel.id,
                tileId = tile.id,
                epgId = channel.epgId,
                name = channel.name,
                providerId = "1",
                category = channel.category,
                iconUrl = channel.icon,
                streamURL = channel.stream ?: "",
                isCurrent = false
            ),
            tile.id
        )
    }

    /**
     * No DRM callback is supplied for any stream.
     */
    override fun getDrm(dataSourceFactory: HttpDataSource.Factory): MediaDrmCallback? = null

}
