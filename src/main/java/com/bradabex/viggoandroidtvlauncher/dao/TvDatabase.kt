package com.bradabex.viggoandroidtvlauncher.dao

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * Room schema with one entity; raise version when TvEntity changes.
 */
@Database(entities = [TvEntity::class],version = 1)
abstract class TvDatabase :RoomDatabase(){
    abstract fun getTvDao(): TvDao


}
