/*
 * Schedules and runs the HOT TV download for one tile. Both starters put the tile into the input
 * data as JSON under "tile", and doWork reads it back. doWork checks the tile's last update time
 * in TvDao. If that time is older than four hours, the work runs in the foreground with a per-tile
 * notification, logs in, downloads and records the new time. It then broadcasts GET_DATA_SOURCE in
 * every successful case. Any exception ends in Result.retry, and WorkManager runs it again after
 * the request's backoff.
 */
package com.bradabex.viggoandroidtvlauncher.work

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import com.bradabex.viggoandroidtvlauncher.dao.TvDao
import com.bradabex.viggoandroidtvlauncher.dao.tile_update_entity.TileUpdateEntity
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.tv.HotTvProvider
import com.bradabex.viggoandroidtvlauncher.tv.TVProvider

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.qualifier.named

/**
 * Loads the channels, categories and EPG of an OTT_SERVICE_PROVIDER (HOT) tile into the TV
 * database: logs in with the tile's account and lets HotTvProvider download. Runs at most every
 * four hours per tile, then tells the TV screens to reload.
 */
class HotTvWorker(
    private val context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params), KoinComponent {

    /**
     * Resolved lazily by Koin under HOT_TV_PROVIDER; doWork casts it to HotTvProvider, and a
     * failed cast is caught and retried like any other error.
     */
    private val hotTvProvider: TVProvider by inject(named(HOT_TV_PROVIDER))
    val dao: TvDao by inject()
    /**
     * Passed to the provider's login on every download.
     */
    val hotOpenTV: HotOpenTV by inject()

    companion object {
        fun startPeriodic(workManager: WorkManager, tile: Tile) {
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val data = Data.Builder().putString("tile", Gson().toJson(tile))
            // Runs once per 6-hour period, within the last 15 minutes of it. That is longer than
            // doWork's four-hour window, so a periodic run normally downloads.
            val worker = PeriodicWorkRequest.Builder(HotTvWorker::class.java, 6, TimeUnit.HOURS, 15, TimeUnit.MINUTES).apply {
                // Cancelled with the other periodic TV work when the TV screen stops.
                addTag(BradabexTvWorker.START_PERIODIC_TAG)
                setConstraints(constraints)
                setInputData(data.build())
                // Retries wait 1, 2, 4, ... minutes.
                setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            }
            // Named "<id>Periodic", apart from startNow's name "<id>", so a periodic schedule and
            // a one-off run can exist together; KEEP leaves an existing schedule and its timing as
            // they are.
            workManager.enqueueUniquePeriodicWork("${tile.id}Periodic", ExistingPeriodicWorkPolicy.KEEP, worker.build())
        }

        fun startNow(workManager: WorkManager, tile: Tile) {
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            val data = Data.Builder().putString("tile", Gson().toJson(tile))
            val worker = OneTimeWorkRequestBuilder<HotTvWorker>().apply {
                setConstraints(constraints)
                setInputData(data.build())
                // Retries wait 1, 2, 3, ... minutes.
                setBackoffCriteria(BackoffPolicy.LINEAR, 1, TimeUnit.MINUTES)
            }
            // Unique per tile with KEEP: a request for a tile whose work is pending or running is dropped.
            workManager.beginUniqueWork(tile.id.toString(), ExistingWorkPolicy.KEEP, worker.build()).enqueue()
        }
    }

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    override suspend fun doWork(): Result {
        Log.d("HotTvWorker", "HotTvWorker: doWork")
        try {
            // With no input, Gson returns null, and checkNotNull turns that into an exception,
            // which leads to a retry.
            val tile = checkNotNull(Gson().fromJson(inputData.getString("tile"), Tile::class.java))
            val time = System.currentTimeMillis()
            val tileUpdateTimeVal = dao.getTileUpdate(tile.id)
            withContext(Dispatchers.IO) {
                // INTERVAL_HOUR * 4 is 14,400,000 ms: with a last update 3 hours ago the download
                // is skipped, but the broadcast below still goes out.
                if (tileUpdateTimeVal == null || (time - tileUpdateTimeVal.updatedAt) > AlarmManager.INTERVAL_HOUR * 4) {
                    // Makes the work a foreground service with a notification while the long
                    // download runs.
                    setForeground(createForegroundInfo("Starting Download", tile))
                    val provider = hotTvProvider as HotTvProvider
                    // download works with the login this leaves in the provider; without one only
                    // the "All" category is stored.
                    provider.login(tile, hotOpenTV)
                    provider.download(tile)
                    // The stamp is the time taken before the download started, and it is written
                    // only after a successful download, so a failed run keeps the old stamp and
                    // its retry downloads again.
                    val tileUpdateVal = TileUpdateEntity(time, 0, tile.id)
                    // The first download for a tile inserts its row; later ones update it.
                    if (tileUpdateTimeVal == null) {
                        dao.insertTileUpdate(tileUpdateVal)
                    } else {
                        dao.updateTileLastUpdate(tileUpdateVal, tile.id)
                    }
                }
            }
            context.sendBroadcast(Intent("com.bradabex.viggoandroidtvlauncher.GET_DATA_SOURCE"))
            return Result.success()
        } catch (e: Exception) {
            Log.e("HotTvWorker", "HotTvWorker failed", e)
            return Result.retry()
        }
    }

    private fun createForegroundInfo(progress: String, tile: Tile): ForegroundInfo {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One channel per tile id. Creating an existing channel again keeps the settings it
            // already has.
            val channel = NotificationChannel(tile.id.toString(), "Tv Load channel", NotificationManager.IMPORTANCE_HIGH)
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
        }
        // The channel id matches the one created above; Android versions below O have no channels
        // and ignore it.
        val notification = NotificationCompat.Builder(applicationContext, tile.id.toString())
            .setContentTitle(tile.title.getLocalizedText(applicationContext))
            .setTicker(tile.title.getLocalizedText(applicationContext))
            .setContentText(progress)
            .setSmallIcon(applicationContext.applicationInfo.icon)
            .setOngoing(true)
            .build()
        // The tile id is also the notification id, so the workers of different tiles show separate
        // notifications.
        return ForegroundInfo(tile.id, notification)
    }
}
