/*
 * Room data-access object for a TV launcher's local store: channels, EPG programmes, categories,
 * radio stations and per-tile update records, mostly keyed by tile id. Reads come back as Flows,
 * paging DataSource factories or suspend lists, and the keyset-paged queries take a limit plus the
 * last key seen (sort_id for channels, rowid for radio). The concrete open methods combine the
 * abstract queries: replacement is done by deleting first and inserting after, and a selection
 * change writes the old selected row before the new one. insertChannels runs its delete and
 * inserts in one transaction; the other helpers issue each call separately.
 */
package com.bradabex.viggoandroidtvlauncher.dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.SkipQueryVerification
import androidx.room.Transaction
import androidx.room.Update
import com.bradabex.viggoandroidtvlauncher.dao.fmentity.RadioStationEntity
import com.bradabex.viggoandroidtvlauncher.dao.tile_update_entity.TileUpdateEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.CategoryEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.ChannelEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.ChannelWithEpg
import com.bradabex.viggoandroidtvlauncher.dao.tventity.EpgEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.StreamEntity
import kotlinx.coroutines.flow.Flow

/**
 * With query verification skipped, Room does not check these SQL strings against the entity schema
 * at compile time, so every column name used here has to be kept in step with the entities by
 * hand.
 */
@Dao
@SkipQueryVerification
abstract class TvDao {
    @Query("select * FROM $CHANNEL_TABLE where tile_id=:tileId")
    abstract fun getChannelsDataSource(tileId: Int): DataSource.Factory<Int, ChannelEntity>

    /**
     * Category must match exactly; unlike the EPG queries, there is no null case that means "all
     * categories".
     */
    @Query("select * FROM $CHANNEL_TABLE where tile_id=:tileId and category=:category")
    abstract fun getChannelsDataSourceFiltered(tileId: Int, category: String): DataSource.Factory<Int, ChannelEntity>

    @Query("select * FROM $CHANNEL_TABLE where tile_id=:tileId order by sort_id")
    abstract suspend fun getChannels(tileId: Int): List<ChannelEntity>

    @Query("select * FROM $CHANNEL_TABLE where provider=:provider order by sort_id")
    abstract suspend fun getChannelsByProvider(provider: String): List<ChannelEntity>

    /**
     * Not a suspend function, so the query runs on the calling thread, and no order is given.
     */
    @Query("select * FROM $CHANNEL_TABLE where tile_id=:id")
    abstract fun getChannelsByTileId(id: Int): List<ChannelEntity>

    /**
     * With REPLACE, a row with the same primary key is removed and the new one is inserted; the
     * returned Long is the new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertChannel(channel: ChannelEntity): Long

    @Query("delete FROM $CHANNEL_TABLE")
    abstract suspend fun clearChannels()

    /**
     * Deletes only this tile's channels; insertChannels relies on this to replace one tile's list
     * without touching other tiles.
     */
    @Query("delete FROM $CHANNEL_TABLE where tile_id=:tileId")
    abstract suspend fun clearChannels(tileId: Int)

    @Delete
    abstract suspend fun clearChannels(list: List<ChannelEntity>)

    @Query("delete FROM $RADIO_STATION_TABLE")
    abstract suspend fun clearRadioStations()

    @Query("delete FROM $RADIO_STATION_TABLE where provider=:providerId")
    abstract suspend fun clearRadioStations(providerId: String)

    @Delete
    abstract suspend fun clearRadioStations(list: List<RadioStationEntity>)

    @Query("delete FROM $EPG_TABLE")
    abstract suspend fun clearEpg()

    /**
     * Room expands the list into the IN clause, so every programme of each listed channel id is
     * removed.
     */
    @Query("delete FROM $EPG_TABLE where channel_id in (:channels)")
    abstract suspend fun clearEpg(channels: List<String>)

    /**
     * The subquery names channel_table literally, which is the value of CHANNEL_TABLE.
     */
    @Query("delete FROM $EPG_TABLE where channel_id in (select channel_id from channel_table where tile_id=:tileId)")
    abstract suspend fun clearEpg(tileId: Int)

    @Query("delete FROM $EPG_TABLE where epgid=:epgid")
    abstract suspend fun deleteEpg(epgid: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertEPGList(epg: List<EpgEntity>)

    /**
     * One row per channel of the tile (its programmes come through ChannelWithEpg's relation),
     * paged by sort_id: only channels after lastItemId.
     */
    @Query("select channel.* FROM ${CHANNEL_TABLE} as channel where channel.tile_id=:tileId and (:category is null or channel.category = :category) and (:lastItemId < channel.sort_id) order by sort_id limit :limit")
    abstract fun getEpgDataFlow(tileId: Int, category: String? = null, limit: Int, lastItemId: Long): Flow<List<ChannelWithEpg>>

    /**
     * Although this is a LEFT JOIN, a programme with no matching channel gets a null tile_id and
     * fails the tile_id test, so only programmes with a channel on this tile are returned; a null
     * category turns the category filter off.
     */
    @Query("select epg.*, channel.logo as channel_logo, channel.channel_color, channel.channel_number, channel.display_name as channel_name, channel.href as channel_ref, channel.href2 as channel_ref2, channel.sort_id, channel.type as channel_content_type, channel.category as channel_category FROM ${EPG_TABLE} as epg LEFT JOIN ${CHANNEL_TABLE} as channel ON epg.channel_id = channel.channel_id where channel.tile_id=:tileId and (:category is null or channel.category = :category) order by sort_id")
    abstract fun getEpgDataSource(tileId: Int, category: String? = null): DataSource.Factory<Int, ChannelWithEpg>

    /**
     * Same join as getEpgDataSource but with channel_type added, no category filter and no paging,
     * so the tile's whole guide is loaded at once.
     */
    @Query("select epg.*, channel.logo as channel_logo, channel.channel_color, channel.channel_type, channel.channel_number, channel.display_name as channel_name, channel.href as channel_ref, channel.href2 as channel_ref2, channel.sort_id, channel.type as channel_content_type, channel.category as channel_category FROM ${EPG_TABLE} as epg LEFT JOIN ${CHANNEL_TABLE} as channel ON epg.channel_id = channel.channel_id where channel.tile_id=:tileId order by sort_id")
    abstract suspend fun getEpgDataSourceAll(tileId: Int): List<ChannelWithEpg>

    /**
     * Pages forward by channel: only channels whose sort_id is after lastItemId, e.g. lastItemId 0
     * returns the first limit channels.
     */
    @Query("select channel.* FROM ${CHANNEL_TABLE} as channel where channel.tile_id=:tileId and (:category is null or channel.category = :category) and (:lastItemId < channel.sort_id) order by sort_id limit :limit")
    abstract suspend fun getEpgData(tileId: Int, category: String? = null, limit: Int, lastItemId: Long): List<ChannelWithEpg>

    /**
     * Channels before lastItemId, sorted by sort_id descending, so the limit keeps the ones
     * nearest to it.
     */
    @Query("select channel.* FROM ${CHANNEL_TABLE} as channel where channel.tile_id=:tileId and (:category is null or channel.category = :category) and (channel.sort_id < :lastItemId) order by sort_id desc limit :limit")
    abstract suspend fun getEpgDataBefore(tileId: Int, category: String? = null, limit: Int, lastItemId: Long): List<ChannelWithEpg>

    /**
     * Also the target of the list overload of insertEPG further down, which calls it once per
     * entry.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertEPG(epg: EpgEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertStream(stream: StreamEntity)

    /**
     * Matches across all tiles and gives no order; the two-argument overload limits the result to
     * one tile and sorts by start time.
     */
    @Query("select * from $EPG_TABLE where channel_id=:id")
    abstract suspend fun getEpg(id: String): List<EpgEntity>

    @Query("select epg.* from $EPG_TABLE as epg LEFT JOIN ${CHANNEL_TABLE} as channel ON epg.channel_id = channel.channel_id where epg.channel_id=:epgid and channel.tile_id = :tileId order by epg_start")
    abstract suspend fun getEpg(epgid: String, tileId: Int): List<EpgEntity>

    @Query("select * from $EPG_TABLE where channel_id in (select channel_id from ${CHANNEL_TABLE} where tile_id=:tileId) order by epg_start")
    abstract suspend fun getEpg(tileId: Int): List<EpgEntity>

    /**
     * The inner query picks one selected channel_id on the tile, and the outer query fetches a row
     * with that id; the result is null when nothing on the tile is selected.
     */
    @Query("select * from $CHANNEL_TABLE where channel_id=(select channel_id from $CHANNEL_TABLE where tile_id=:tileId and selected=1 limit 1)  limit 1")
    abstract suspend fun getSelected(tileId: Int): ChannelEntity?

    @Update
    abstract suspend fun updateChannel(channel: ChannelEntity)

    /**
     * The tile's categories in insertion order ("All" is stored first).
     */
    @Query("select * from $CATEGORY_TABLE where tile_id = :tileId order by category_id")
    abstract fun getCategories(tileId: Int): Flow<List<CategoryEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertCategory(category: CategoryEntity)

    @Query("delete from $CATEGORY_TABLE where tile_id=:tileId")
    abstract suspend fun deleteCategory(tileId: Int)

    /**
     * Null when the tile has no update record yet.
     */
    @Query("select * from $TILE_UPDATE_TABLE WHERE tile_id=:tileId")
    abstract suspend fun getTileUpdate(tileId: Int): TileUpdateEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertTileUpdate(tileUpdate: TileUpdateEntity)

    @Update
    abstract suspend fun updateTileUpdate(tileUpdate: TileUpdateEntity)

    @Query("delete from $TILE_UPDATE_TABLE where tile_id = :tileId")
    abstract suspend fun clearTileUpdate(tileId: Int)

    @Query("select * from $CHANNEL_TABLE where tile_id=:tileId order by sort_id")
    abstract fun getChannelsFlow(tileId: Int): Flow<List<ChannelEntity>>

    /**
     * The cursor is compared against rowid while results are sorted by sort_id, so the caller must
     * pass the rowid of the last station it received, such as the value returned by
     * insertRadioStation.
     */
    @Query("select * FROM ${RADIO_STATION_TABLE} WHERE tile_id=:tileId and (:lastItemId < rowid) order by sort_id limit :limit")
    abstract fun getRadioDataFlow(tileId: Int, limit: Int, lastItemId: Long): Flow<List<RadioStationEntity>>

    @Query("select * FROM ${RADIO_STATION_TABLE} WHERE tile_id=:tileId")
    abstract fun getRadioStationsDataSource(tileId: Int): DataSource.Factory<Int, RadioStationEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertRadioStation(channel: RadioStationEntity): Long

    @Query("select * FROM ${RADIO_STATION_TABLE} WHERE tile_id=:tileId and (:lastItemId < rowid) order by sort_id limit :limit")
    abstract suspend fun getRadioData(tileId: Int, limit: Int, lastItemId: Long): List<RadioStationEntity>

    /**
     * Descending sort_id with the limit keeps the stations nearest to the cursor; callers must
     * reverse them to display in forward order.
     */
    @Query("select * FROM ${RADIO_STATION_TABLE} WHERE tile_id=:tileId and (rowid < :lastItemId) order by sort_id desc limit :limit")
    abstract suspend fun getRadioDataBefore(tileId: Int, limit: Int, lastItemId: Long): List<RadioStationEntity>

    @Query("select * FROM $RADIO_STATION_TABLE WHERE tile_id=:tileId order by sort_id")
    abstract fun getRadioStationsFlow(tileId: Int): Flow<List<RadioStationEntity>>

    @Query("select * FROM $RADIO_STATION_TABLE WHERE tile_id=:tileId order by sort_id")
    abstract suspend fun getStations(tileId: Int): MutableList<RadioStationEntity>

    /**
     * Returns null when no station on the tile has selected=1.
     */
    @Query("select * from $RADIO_STATION_TABLE where tile_id=:tileId and selected=1 limit 1")
    abstract suspend fun getSelectedStation(tileId: Int): RadioStationEntity?

    @Update
    abstract suspend fun updateRadioStation(station: RadioStationEntity)

    // Deselects the previously selected station before saving the new one.
    open suspend fun updateCurrentRadioStation(station: RadioStationEntity, tileId: Int) {
        // @Update matches by primary key, so the old selected row is cleared first and the given
        // station is written last; if both are the same row, the given station's own state is what
        // remains.
        getSelectedStation(tileId)?.copy(isCurrent = false)?.also { ch ->
            updateRadioStation(ch)
        }
        updateRadioStation(station)
    }

    // Deselects the previously selected channel before saving the new one.
    open suspend fun updateCurrentChannel(channel: ChannelEntity, tileId: Int) {
        // Same order as the radio case: the previous channel is cleared before the new one is
        // written, so the new channel's state is never overwritten.
        getSelected(tileId)?.copy(isCurrent = false)?.also { ch ->
            updateChannel(ch)
        }
        updateChannel(channel)
    }

    open suspend fun updateEPGList(epg: List<EpgEntity>) {
        // Programmes for channels A, A and B give the id list [A, B]: all stored programmes of A
        // and B are deleted, while channels not in the list keep theirs.
        clearEpg(epg.map { it.channelId }.toSet().toList())
        // This goes to the list overload below, which inserts entries one at a time and not
        // through insertEPGList.
        insertEPG(epg)
    }

    open suspend fun updateTileLastUpdate(tileUpdate: TileUpdateEntity, tileId: Int) {
        // Deleting before inserting leaves at most the new record for the tile, whatever its
        // primary key is.
        clearTileUpdate(tileId)
        insertTileUpdate(tileUpdate)
    }

    /**
     * The delete and all inserts commit together, so readers never see the tile with its channels
     * removed but not yet written back.
     */
    @Transaction
    open suspend fun insertChannels(channels: List<ChannelEntity>) {
        // The tile id comes from the first channel only, so every channel in the list is taken to
        // be on that tile; an empty list deletes nothing and inserts nothing.
        channels.firstOrNull()?.let {
            clearChannels(it.tileId)
        }
        channels.forEach {
            insertChannel(it)
        }
    }

    /**
     * Each entry is a separate REPLACE insert; a duplicate key in the list leaves the later entry.
     */
    open suspend fun insertEPG(epg: List<EpgEntity>) {
        epg.forEach {
            insertEPG(it)
        }
    }

    open suspend fun insertCategory(category: List<CategoryEntity>) {
        category.forEach {
            insertCategory(it)
        }
    }

    /**
     * Stations are inserted one by one with REPLACE, and no existing stations are cleared first.
     */
    open suspend fun insertRadioStations(epg: List<RadioStationEntity>) {
        epg.forEach {
            insertRadioStation(it)
        }
    }

    companion object {
        const val CHANNEL_TABLE = "channel_table"
        const val EPG_TABLE = "epg_table"
        const val STREAM_TABLE = "stream_table"
        const val TILE_UPDATE_TABLE = "tile_update_table"
        const val CATEGORY_TABLE = "category_table"
        const val RADIO_STATION_TABLE = "radio_station_table"
    }
}
