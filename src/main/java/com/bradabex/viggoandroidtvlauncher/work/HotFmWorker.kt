/*
 * Runs as a WorkManager coroutine worker that pulls a tile's radio stations from HotOpenTV and
 * saves them through TvDao. The companion functions enqueue it either periodically or once,
 * passing the tile as Gson JSON under the "tile" input key. doWork decodes that tile and reads its
 * last update record. If there is no record, or the record is more than four hours old, it goes
 * foreground, logs in, requests channels, keeps only the http entries, stores them as
 * RadioStationEntity rows and then records the update time. hotOpenTV.shutDown runs on both the
 * success and the exception path.
 */
package com.bradabex.viggoandroidtvlauncher.work

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.example.hotopentv.HotOpenTV
import com.google.gson.Gson
import com.bradabex.viggoandroidtvlauncher.HOT_TV_PROVIDER
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.dao.TvDao
import com.bradabex.viggoandroidtvlauncher.dao.fmentity.RadioStationEntity
import com.bradabex.viggoandroidtvlauncher.dao.tile_update_entity.TileUpdateEntity
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiInterface
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.tv.Channel
import com.bradabex.viggoandroidtvlauncher.tv.HotTvProvider
import com.bradabex.viggoandroidtvlauncher.tv.TVProvider
import com.bradabex.viggoandroidtvlauncher.tv.requestChannels

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.qualifier.named

class HotFmWorker(
    private val context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params), KoinComponent {

    /**
     * doWork casts this to HotTvProvider, so any other binding throws a ClassCastException, which
     * the catch turns into a retry.
     */
    private val hotTvProvider: TVProvider by inject(named(HOT_TV_PROVIDER))
    val dao: TvDao by inject()
    val hotOpenTV: HotOpenTV by inject()
    private val api: BradabexApiInterface by inject()

    companion object {
        // Every periodic request shares this unique name, so with KEEP a later tile's periodic
        // request is ignored while one already exists.
        private const val NAME = "Load EPG Worker"

        fun startPeriodic(workManager: WorkManager, tile: Tile) {
            val constraints =
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val worker =
                PeriodicWorkRequest.Builder(HotFmWorker::class.java, 24, TimeUnit.HOURS, 20, TimeUnit.MINUTES).apply {
                    setConstraints(constraints)
                    // doWork reads this same "tile" key back with Gson.
                    setInputData(Data.Builder().putString("tile", Gson().toJson(tile)).build())
                    // When doWork returns retry, the first delay is one minute and then grows
                    // exponentially.
                    setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                }
            workManager.enqueueUniquePeriodicWork(
                NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                worker.build()
            )
        }

        fun startNow(workManager: WorkManager, tile: Tile) {
            Log.e("KIJDODIJIDJ"," oidjofi ")
            val constraints =
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            val data = Data.Builder()
            data.putString("tile", Gson().toJson(tile))


            val worker = OneTimeWorkRequestBuilder<HotFmWorker>().apply {
                setConstraints(constraints)
                setInputData(data.build())
                setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
            }

            // The unique name is the tile id, so each tile has at most one pending one-time run,
            // and KEEP drops a new request while one is enqueued or running.
            workManager.beginUniqueWork(tile.id.toString(), ExistingWorkPolicy.KEEP, worker.build()).enqueue()
            Log.e("KIJDODIJIDJ"," oidjofi 1 ")
        }
    }



    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Inserts a new row when the tile had no earlier record; otherwise it updates the row keyed by
     * the tile id. Callers pass the record read before the refresh.
     */
    private suspend fun setTileUpdateTime(
        tile: Tile,
        time: Long,
        tileUpdateTimeVal: TileUpdateEntity?,
    ) {
        val tileUpdateVal = TileUpdateEntity(time, 0, tile.id)
        if (tileUpdateTimeVal == null) {
            dao.insertTileUpdate(tileUpdateVal)
        } else {
            dao.updateTileLastUpdate(tileUpdateVal, tile.id)
        }
    }

    override suspend fun doWork(): Result {
        Log.e("HotTvWorker", "HotFmWorker: doWork")
        try {
            // Gson returns null for missing input, so checkNotNull throws and the catch below
            // makes the run retry.
            val tile = checkNotNull(Gson().fromJson(inputData.getString("tile"),Tile::class.java))
            // Captured before the download, so the stored update time marks when this run started.
            val time = System.currentTimeMillis()
            val tileUpdateTimeVal = dao.getTileUpdate(tile.id)
            Log.e("HotTvWorker", "HotFmWorker: tileID: ${tile.id}")
            // The four-hour limit is 4 × 3,600,000 = 14,400,000 ms. For example, a record from
            // three hours ago (10,800,000 ms) fails the check, and the run succeeds without
            // fetching anything.
            withContext(Dispatchers.IO) {
                // Refresh at most every four hours
                if (tileUpdateTimeVal == null || (time - tileUpdateTimeVal.updatedAt) > AlarmManager.INTERVAL_HOUR*4) {
                    setForeground(createForegroundInfo("Starting Download", tile))
                    // The cast local shadows the injected property for the rest of this block.
                    val hotTvProvider = hotTvProvider as HotTvProvider
                    val subscriber = hotTvProvider.login(tile, hotOpenTV)
                    // When login returns null, nothing is stored but the update time is still
                    // written, so the next fetch waits another four hours.
                    if (subscriber != null){
                        val hotChannel = hotOpenTV.requestChannels(subscriber.homeID, subscriber.mPid)
                        val logoUri = Uri.parse("android.resource://com.bradabex.viggoandroidtvlauncher/drawable/hot_logo_white")
                        val radioStations = arrayListOf<Channel>()
                        if (hotChannel!=null) {
                            // The channel id is the network location with "rolling_buffer/"
                            // removed, and the stream gets the same value.
                            hotChannel.forEach { channel ->
                                val channelId = channel.technical.networkLocation.replace("rolling_buffer/","")
                                val channelName = channel.technical.title
                                Log.i("HotOpenTV", "channelId = $channelId")

                                // Only locations that contain "http" are treated as radio
                                // stations; all other channels are skipped.
                                if (channelId.contains("http")) {
                                    // The category comes from the first element of several nested
                                    // lists, so an empty list throws and the whole run retries.
                                    radioStations.add(
                                        Channel(
                                            dbId = 0L,
                                            stream = channel.technical.networkLocation.replace("rolling_buffer/",""),
                                            id = channelId,
                                            epgId = channel.editorial.id,
                                            name = channelName,
                                            icon = logoUri.toString(),
                                            category = channel.editorial.platformID.first().clientID.first().topic.first().lang.first().title
                                        )
                                    )
                                }
                            }}
                        // Each station gets the current time for both timestamps, dbId 0 and the
                        // tile's id.
                        var radioStationsDb = radioStations.map {
                            RadioStationEntity(
                                System.currentTimeMillis(),
                                System.currentTimeMillis(),
                                it.dbId,
                                it.id,
                                tile.id,
                                it.name,
                                "2",
                                it.category,
                                it.icon,
                                ""
                            )
                        }
                        // Runs inside the IO context along with the network calls above.
                        dao.insertRadioStations(radioStationsDb)
                    }
                    // Runs only inside the stale-or-missing branch, after the stations are
                    // inserted, so a thrown exception leaves the old time in place.
                    setTileUpdateTime(tile, time, tileUpdateTimeVal)
                }
            }
            // Called even when the refresh was skipped.
            hotOpenTV.shutDown()
            return Result.success()
        } catch (e: Exception) {
            hotOpenTV.shutDown()
            // Any exception retries the work with the backoff set on its request.
            return Result.retry()
        }
    }

    /**
     * The notification channel id and the foreground id both come from the tile id, so each tile
     * gets its own notification.
     */
    fun createForegroundInfo(progress: String, tile: Tile): ForegroundInfo {
        // Notification channels exist only from API 26, so older devices skip creating one.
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

    private fun createChannel(tile: Tile) {
        val name = "Tv Load channel"
        val descriptionText = "My channel description"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(tile.id.toString(), name, importance)
        mChannel.description = descriptionText
        mChannel.enableLights(true)
        mChannel.lightColor = Color.RED
        mChannel.enableVibration(false)
        notificationManager.createNotificationChannel(mChannel)
    }
}
