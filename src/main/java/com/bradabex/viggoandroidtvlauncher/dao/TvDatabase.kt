package com.bradabex.viggoandroidtvlauncher.dao

import androidx.room.Database
import androidx.room.RoomDatabase
import com.bradabex.viggoandroidtvlauncher.dao.fmentity.RadioStationEntity
import com.bradabex.viggoandroidtvlauncher.dao.tile_update_entity.TileUpdateEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.CategoryEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.ChannelEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.EpgEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.StreamEntity

/**
 * Room schema of the TV entities the DAO reads and writes; raise version when one of them changes.
 */
@Database(entities = [ChannelEntity::class, CategoryEntity::class, EpgEntity::class, StreamEntity::class, RadioStationEntity::class, TileUpdateEntity::class],version = 3)
abstract class TvDatabase :RoomDatabase(){
    abstract fun getTvDao(): TvDao


}
