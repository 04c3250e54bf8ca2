/*
 * Downloads an M3U playlist for a launcher tile in the background, stores its categories, channels
 * and paged EPG programs through the DAO, then sends a broadcast so the app reloads its data. The
 * companion schedules the worker for one tile, either periodically or once, and passes that tile
 * to it as JSON input data. doWork skips the download when the tile's stored update time is under
 * 4 hours old, unless DataManager.isLanguageChanged is true; after a reload it resets that flag to
 * false. English category names from the playlist are merged into the stored translation file, and
 * translation is launched in a separate coroutine that doWork does not wait for.
 */
package com.bradabex.viggoandroidtvlauncher.work

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.util.Log
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.google.gson.Gson
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.dao.TvDao
import com.bradabex.viggoandroidtvlauncher.dao.tile_update_entity.TileUpdateEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.CategoryEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.ChannelEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.EpgEntity
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.LocaleManager
import com.bradabex.viggoandroidtvlauncher.manager.TvCategoryManager
import com.bradabex.viggoandroidtvlauncher.manager.TvChannelManager
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgList
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.CategoriesTranslation
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.ChannelsTranslation
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiInterface
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import com.bradabex.viggoandroidtvlauncher.parse.M3UToolSet
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.KoinComponent
import org.koin.core.inject

import timber.log.Timber

/**
 * A CoroutineWorker that reads its tile from input key "tile". It gets the DAO and API client from
 * Koin.
 */
class BradabexTvWorker(
    private val context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params), KoinComponent {

    companion object {
        private const val NAME = "Load EPG Worker"
        /**
         * Added to every periodic request, so all of them can be found or cancelled together
         * through WorkManager's tag queries.
         */
        const val START_PERIODIC_TAG = "start_periodic_tag"

        /**
         * The unique work name is the tile id plus "Periodic" (tile 7 gives "7Periodic"). With
         * KEEP, a repeat call for a tile that is already scheduled leaves the existing work and
         * its old input data in place. The request runs every 6 hours, with a 15-minute flex
         * window at the end of each period, only while a network is connected. Retries back off
         * exponentially, starting at 1 minute.
         */
        fun startPeriodic(workManager: WorkManager, tile: Tile) {
            Log.d("HotTvWorker", "BradabexTvWorker: startPeriodic(${tile.id}Periodic)")
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val builderForData = Data.Builder().apply {
                putString("tile", Gson().toJson(tile))
            }
            val builderRequest = PeriodicWorkRequest.Builder(BradabexTvWorker::class.java, 6, TimeUnit.HOURS, 15, TimeUnit.MINUTES).apply {
                addTag(START_PERIODIC_TAG)
                setConstraints(constraints)
                setInputData(builderForData.build())
                setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            }
            workManager.enqueueUniquePeriodicWork(
                "${tile.id}Periodic",
                ExistingPeriodicWorkPolicy.KEEP,
                builderRequest.build()
            )
        }

        /**
         * Runs the worker once for the tile under the unique name tile.id.toString(), for example
         * "7". That name differs from the periodic one, so a one-off run and the periodic schedule
         * can coexist. KEEP ignores the call while a run with that name is still pending or
         * running. Retries back off linearly in 1-minute steps.
         */
        fun startNow(workManager: WorkManager, tile: Tile) {
            Log.e("KIJDODIJIDJ", " oidjofi ")
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val builderForData = Data.Builder().apply {
                putString("tile", Gson().toJson(tile))
            }
            val builderRequest = OneTimeWorkRequest.Builder(BradabexTvWorker::class.java).apply {
                setConstraints(constraints)
                setInputData(builderForData.build())
                setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
            }
            workManager
                .beginUniqueWork(tile.id.toString(), ExistingWorkPolicy.KEEP, builderRequest.build())
                .enqueue()
            Log.e("KIJDODIJIDJ", " oidjofi 1 ")
        }
    }

    private val dao: TvDao by inject()
    private val api: BradabexApiInterface by inject()
    /**
     * Used only by createChannel, to register the per-tile notification channel.
     */
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Parses the EPG start and stop strings in the device's default locale and time zone.
     */
    private val dataFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Stores currentTime as the tile's last update. It inserts a row when none was read at the
     * start of doWork, and otherwise updates the row keyed by tile id.
     */
    private suspend fun setTileUpdateTime(tile: Tile, currentTime: Long, tileUpdateTime: TileUpdateEntity?) {
        val tileNew = TileUpdateEntity(currentTime, 0, tile.id)
        if (tileUpdateTime == null) {
            dao.insertTileUpdate(tileNew)
        } else {
            dao.updateTileLastUpdate(tileNew, tile.id)
        }
    }

    /**
     * Merges server category names into the stored file without overwriting. Keys already in the
     * file keep their stored value, and only missing server keys are added. For example, file
     * {news:X} and server {news:Y, sport:Z} give {news:X, sport:Z}. If the file is missing or its
     * map is empty, the server map is written as it is.
     */
    private fun addCategoriesToFile(categoriesFromServer: CategoriesTranslation) {
        val categoriesFromFile: CategoriesTranslation? = TvCategoryManager.getCategories(context)
        Log.w("HotTvWorker", "!!!categoriesFromFile -> $categoriesFromFile }")
        if (categoriesFromFile?.categories?.isNotEmpty() == true) {
            for ((key, value) in categoriesFromServer.categories) {
                if (categoriesFromFile?.categories?.containsKey(key) == false)
                    categoriesFromFile!!.categories[key] = value
            }
            categoriesFromFile?.let { TvCategoryManager.setCategories(it, context) }
        } else {
            TvCategoryManager.setCategories(categoriesFromServer, context)
        }
    }

    private fun addChannelNamesToFile(channelsFromServer: ChannelsTranslation) {
        val channelsFromFile: ChannelsTranslation? = TvChannelManager.getChannels(context)
        Log.w("HotTvWorker", "!!!channelsFromFile(REGULAR) -> $channelsFromFile }")
        if (channelsFromFile?.channels?.isNotEmpty() == true) {
            for ((key, value) in channelsFromServer.channels) {
                if (channelsFromFile?.channels?.containsKey(key) == false)
                    channelsFromFile!!.channels[key] = value
            }
            channelsFromFile?.let { TvChannelManager.setChannels(it, context) }
        } else {
            TvChannelManager.setChannels(channelsFromServer, context)
        }
    }


    /**
     * Runs the category translation from subLangCode to currentLangCode with the given scope. A
     * result of 0 is logged as success and anything else as failure, followed by the elapsed time
     * in milliseconds.
     */
    private suspend fun translateCategories(context: Context, subLangCode: String, currentLangCode: String, scope: CoroutineScope) {
        val startTime = System.currentTimeMillis()
        val result = MultilangUtils.translateTvCategories(context, subLangCode, currentLangCode, scope)
        if (result == 0) {
            Timber.tag("HotTvWorker").w("REGULAR CATEGORIES TRANSLATION SUCCESS")
        } else {
            Timber.tag("HotTvWorker").e("REGULAR CATEGORIES TRANSLATION FAILED")
        }
        val endTime = System.currentTimeMillis()
        Timber.tag("HotTvWorker").w("TIME REGULAR Categories = ${endTime - startTime}")
    }

    private suspend fun translateChannelNames(context: Context, subLangCode: String, currentLangCode: String, scope: CoroutineScope) {
        val startTime = System.currentTimeMillis()
        val result = MultilangUtils.translateTvChannelNames(context, subLangCode, currentLangCode, scope)
        if (result == 0) {
            Timber.tag("HotTvWorker").w("REGULAR CHANNELS TRANSLATION COMPLETED")
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "CHANNELS TRANSLATION COMPLETED", Toast.LENGTH_LONG).show()
            }
        } else {
            Timber.tag("HotTvWorker").e("REGULAR CHANNELS TRANSLATION FAILED")
            withContext(Dispatchers.Main) {
                Toast.makeText(context, "CHANNELS TRANSLATION FAILED", Toast.LENGTH_LONG).show()
            }
        }
        val endTime = System.currentTimeMillis()
        Timber.tag("HotTvWorker").w("TIME REGULAR Channels = ${endTime - startTime}")
    }

    /**
     * Returns failure only when no tile can be read from the input data. Any exception thrown
     * while downloading or storing leads to retry, which applies the request's backoff. A skipped
     * reload still sends the broadcast and returns success.
     */
    override suspend fun doWork(): Result {

        Log.d("HotTvWorker", "BradabexTvWorker: doWork")
        return try {
            // A missing "tile" key gives null, which Gson maps to a null tile and so to failure
            // below.
            val data: String? = inputData.getString("tile")
            val tile: Tile? = Gson().fromJson(data, Tile::class.java)
            val currentTime = System.currentTimeMillis()
            // Read before any writes, so the 4-hour check and setTileUpdateTime both see the state
            // from before this run.
            val tileUpdateTime = tile?.let { dao.getTileUpdate(it.id) }

            if (tile != null) {
                var categoriesFromServer: CategoriesTranslation = CategoriesTranslation(HashMap())
                // Network and database work runs on the IO dispatcher. Example: a tile updated 3
                // hours ago gives 10,800,000 ms, which is at most 14,400,000, so this run skips
                // the reload unless the language flag is true.
                withContext(Dispatchers.IO) {
                    // Skip the reload if the tile was refreshed within the last 4 hours and the language is unchanged
                    if ((tileUpdateTime != null &&
                                currentTime - tileUpdateTime.updatedAt <= 4 * 1000 * 3600
                                && DataManager.isLanguageChanged.value != true)
                    ) {
                        // Leaves only this block. doWork then continues to the broadcast below.
                        return@withContext
                    }
                    // Promotes the worker to a foreground service with an ongoing notification
                    // before the long download.
                    setForeground(createForegroundInfo("Starting Download", tile))

                    // The playlist URL is the tile action's parameter, localized for the context.
                    // The whole response body is read into a string before parsing.
                    val response = api.downloadFile(tile.action.actionParam.getLocalizedText(context)).string()
                    val result = M3UToolSet.loadString(response)

                    // Each reload inserts the "All" category first, before the playlist's own
                    // groups.
                    dao.insertCategory(
                        CategoryEntity(
                            0,
                            "All",
                            tile.id,
                            true,
                            System.currentTimeMillis()
                        )
                    )
                    // mapEn is the same map object as categoriesFromServer.categories, so the puts
                    // below fill the map that is later merged into the file.
                    val mapEn = categoriesFromServer.categories
                    // Each distinct group title is stored once, and a null title is stored as "".
                    // The map key is the raw title in lower case, while the display text has HTML
                    // entities decoded. For example, "News &amp; Sport" gives the key "news &amp;
                    // sport" and the en_US text "News & Sport".
                    result.items.map { it.groupTitle }.toSet().forEach {
                        dao.insertCategory(
                            CategoryEntity(
                                0,
                                it ?: "",
                                tile.id,
                                true,
                                System.currentTimeMillis()
                            )
                        )
                        val key = it?.toLowerCase() ?: ""
                        val nameMultiLangString = MultilangString()
                        nameMultiLangString.addLocalizedTextValue("en_US", Html.fromHtml(it).toString())
                        mapEn.put(key, nameMultiLangString)
                    }
                    // Put after the loop, so it replaces any entry that a group titled "All" wrote
                    // under the key "all".
                    categoriesFromServer.categories.put("all", MultilangString().apply {
                        addLocalizedTextValue("en_US", "All")
                    })
                    // One ChannelEntity per playlist item, with null fields stored as "" and the
                    // source fixed to "bradabex".
                    val channels = result.items.map {
                        ChannelEntity(
                            System.currentTimeMillis(),
                            System.currentTimeMillis(),
                            0L,
                            it.channelID ?: "",
                            tile.id,
                            it.mEpgId ?: "",
                            it.channelName ?: "",
                            "bradabex",
                            it.groupTitle ?: "",
                            it.logoURL ?: "",
                            it.streamURL ?: "",
                            false
                        )
                    }

                    dao.insertChannels(channels)

                    // A locale of "he_IL" gives subLangCode "he" and currentLangCode "he_IL". A
                    // locale with no underscore is used for both, and a null locale becomes "".
                    var phoneLocale = LocaleManager.instance!!.getLocale(context) ?: ""
                    var subLangCode: String = if (phoneLocale.contains("_")) {
                        phoneLocale.substring(
                            0, phoneLocale.indexOf("_")
                        )
                    } else phoneLocale
                    var currentLangCode: String = phoneLocale

                    // Launched outside the worker's scope and not awaited. It runs while the EPG
                    // loop below continues, and it can keep running after doWork returns.
                    GlobalScope.launch {
                        addCategoriesToFile(categoriesFromServer)
                        translateCategories(context, subLangCode, currentLangCode, this)
                    }

                    // For each channel, EPG pages are requested from 1 upward by the MAC address
                    // and the channel's EPG id, and the programs of all pages are collected.
                    for (channel in result.items) {
                        val programs = ArrayList<EpgEntity>()
                        var x = 0
                        // Fetch EPG pages until the response has no next page
                        while (true) {
                            var response: EpgList
                            try {
                                response = api.getEpgByChannelIdS(
                                    Preferences.getKeyWifiMac(context),
                                    channel.mEpgId,
                                    (++x).toString()
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // A failed request counts as an empty page with no next link, so
                                // that channel's paging stops and the pages already fetched are
                                // kept.
                                response = EpgList(0, null, null, listOf())
                            }
                            response.results?.let {
                                if (it.isNotEmpty()) programs.addAll(mapEpgList(channel, response, tile, currentTime))
                            }
                            if (response.next.isNullOrEmpty()) break
                        }
                        // Writes this channel's programs and then records the update time, once
                        // per channel.
                        dao.updateEPGList(programs)
                        setTileUpdateTime(tile, currentTime, tileUpdateTime)
                    }
                    // Clears the language flag, so a later run within 4 hours can skip the reload
                    // again.
                    DataManager.isLanguageChanged.postValue(false)
                }
            } else {
                return Result.failure()
            }

            // The broadcast asks the app to reload its data. If sending it throws, the worker is
            // retried.
            try {
                val intentRefresh = Intent()
                intentRefresh.action = "com.bradabex.viggoandroidtvlauncher.GET_DATA_SOURCE"
                context.sendBroadcast(intentRefresh)
                Log.v("HotTvWorker", "BradabexTvWorker: sendBroadcast(\"com.bradabex.viggoandroidtvlauncher.GET_DATA_SOURCE\")")
                Result.success()
            } catch (e: Exception) {
                Result.retry()
            }
        } catch (e: Exception) {
            Result.retry()
        }
    }


    /**
     * Skips an item when stop is null or channel.mEpgId is null, or when its stop or start does not
     * match the format. Language is always "he_IL".
     */
    private fun mapEpgList(channel: M3UItem, response: EpgList, tile: Tile, currentTime: Long): List<EpgEntity> {
        val epgEntityList = ArrayList<EpgEntity>()
        response.results?.forEach {
            // An item whose stop time is missing or does not parse is skipped; runCatching turns
            // the parse exception into null.
            val endDate = it?.stop ?: return@forEach
            val date = runCatching { dataFormat.parse(endDate) }.getOrNull() ?: return@forEach
            // Drop programs that ended more than 6 hours ago
            if ((currentTime - date.time) > 6 * 3600000) return@forEach
            // Example: a program that ended 7 hours ago gives 25,200,000 ms, which is more than
            // 21,600,000, so it is dropped. A program that ends in the future gives a negative
            // difference and is kept.
            epgEntityList.add(
                EpgEntity(
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    it?.id ?: 0,
                    channel.mEpgId ?: return@forEach,
                    tile.id,
                    it?.created ?: "",
                    it?.description ?: "",
                    it?.episode?.toString() ?: "",
                    it?.rating?.toString() ?: "",
                    runCatching { dataFormat.parse(it?.start).time }.getOrNull() ?: return@forEach,
                    dataFormat.parse(it?.stop).time,
                    it?.title ?: "",
                    "he_IL"
                )
            )
        }
        return epgEntityList
    }

    /**
     * Builds an ongoing notification on the channel whose id is the tile id string. The tile id is
     * also the notification id, so each tile has its own progress notification.
     */
    private fun createForegroundInfo(progress: String, tile: Tile): ForegroundInfo {
        // Notification channels exist only from API 26, so older devices post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(tile)
        }

        val notification = NotificationCompat.Builder(applicationContext, tile.id.toString())
            .setContentTitle(tile.title.getLocalizedText(applicationContext))
            .setTicker(tile.title.getLocalizedText(applicationContext))
            .setContentText(progress)
            .setSmallIcon(R.drawable.bradabex_logo)
            .setOngoing(true)
            .build()

        return ForegroundInfo(tile.id, notification)
    }

    /**
     * Registers a channel for this tile with the tile id as its channel id, high importance, a red
     * light and no vibration. It is called again every time a foreground notification is built.
     */
    private fun createChannel(tile: Tile) {
        // Create a Notification channel
        val name = "Tv Load channel"
        val description = "My channel description"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(tile.id.toString(), name, importance)
        mChannel.description = description
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.enableVibration(false)
        notificationManager.createNotificationChannel(mChannel)
    }
}
