/*
 * Runs a background WorkManager job that loads program-guide data for one tile, picking the
 * provider by the tile's action type. The tile travels as Gson JSON in the work input under the
 * "tile" key, written by startPeriodic or startNow and parsed back in doWork. doWork promotes the
 * job to the foreground with a notification whose channel and id come from the tile id, then calls
 * init and then download on one of three injected TVProvider instances. An exception makes the run
 * retry under the backoff set when its request was built.
 */
package com.bradabex.viggoandroidtvlauncher.work

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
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
import com.bradabex.viggoandroidtvlauncher.HOT_FM_PROVIDER
import com.bradabex.viggoandroidtvlauncher.HOT_TV_PROVIDER
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.BRADABEX_TV_PROVIDER
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.tv.TVProvider
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.qualifier.StringQualifier

class LoadEpgWorker(
    private val context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params), KoinComponent {

    /**
     * Koin resolves each provider lazily by its string qualifier, so these three fields are
     * separate bindings of the same TVProvider type and are only created on first use in doWork.
     */
    val bradabexTvProvider: TVProvider by inject(StringQualifier(BRADABEX_TV_PROVIDER))
    val hotTvProvider: TVProvider by inject(StringQualifier(HOT_TV_PROVIDER))
    val hotFmProvider: TVProvider by inject(StringQualifier(HOT_FM_PROVIDER))
    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * All loading runs on Dispatchers.IO; for the matching provider, init is called before
     * download with the action's additional params.
     */
    override suspend fun doWork(): Result {
        Log.e("KIJDODIJIDJ", "start 0 ")
        return withContext(Dispatchers.IO) {

            try {
                Log.e("KIJDODIJIDJ", "start ")
                val tile: Tile? =
                    Gson().fromJson(inputData.getString("tile"), Tile::class.java)

                // A request without "tile" input makes Gson yield null here, and that run ends as
                // success without loading anything.
                if (tile == null) {
                    return@withContext Result.success()
                }


                // The foreground notification is set before any provider call, so the download
                // runs with the ongoing notification already shown.
                setForeground(createForegroundInfo("Starting Download", tile))

                val action = tile.action

                Log.e("KIJDODIJIDJ", "kjdj" + action.actionType)
                // These are separate checks, but an action has a single type, so at most one
                // provider runs; any other action type falls through to success with nothing
                // loaded.
                if (action.actionType == Action.ActionType.IPTV_PREVIEW) {
                    bradabexTvProvider.init(
                        tile,
                        action.additionalParams,
                    )
                    bradabexTvProvider.download(tile)
                }
                if (action.actionType == Action.ActionType.OTT_SERVICE_PROVIDER) {
                    hotTvProvider.init(
                        tile,
                        action.additionalParams,
                    )
                    hotTvProvider.download(tile)
                }
                if (action.actionType == Action.ActionType.GO_TO_FM_SCREEN) {
                    hotFmProvider.init(
                        tile,
                        action.additionalParams,
                    )
                    hotFmProvider.download(tile)
                }

                Result.success()
            } catch (e: Exception) {
                e.printStackTrace()
                Result.retry()
            }
        }


    }

    /**
     * On API 26 and later the channel must exist before the builder refers to it by the tile id,
     * so createChannel runs first. The tile id is also the notification id, so different tiles get
     * separate notifications.
     */
    private fun createForegroundInfo(progress: String, tile: Tile): ForegroundInfo {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(tile)
        }
        val notification = NotificationCompat.Builder(applicationContext, tile.id.toString())
            .setContentTitle(tile.title.getLocalizedText(applicationContext))
            .setTicker(tile.title.getLocalizedText(applicationContext))
            .setContentText(progress)
            .setSmallIcon(R.drawable.bradabex_logo)
            .setOngoing(true).build()

        return ForegroundInfo(
            tile.id,
            notification,
        )
    }

    /**
     * Runs on every foreground start; creating a channel whose id already exists does not add a
     * second channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel(tile: Tile) {
        // Create a notification channel
        val name = "Tv Load channel"
        val description = "My channel description"
        val importance = NotificationManager.IMPORTANCE_HIGH
        var tilesChannel = NotificationChannel(
            tile.id.toString(), name, importance,
        )
        tilesChannel.description = description
        tilesChannel.enableLights(true)
        tilesChannel.lightColor = Color.RED
        tilesChannel.enableVibration(false)
        notificationManager.createNotificationChannel(tilesChannel)
    }

    companion object {
        private const val NAME = "Load EPG Worker"
        /**
         * Schedules a refresh every 24 hours with a 20 minute flex window, and only while a
         * network is connected. The unique name is the same for every tile, so with KEEP a later
         * call is ignored while that periodic work exists, even when it passes a different tile.
         */
        fun startPeriodic(workManager: WorkManager, tile: Tile) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val work = PeriodicWorkRequest.Builder(
                LoadEpgWorker::class.java, 24, TimeUnit.HOURS, 20, TimeUnit.MINUTES,
            )
            work.setConstraints(constraints)
                .setInputData(Data.Builder().putString("tile", Gson().toJson(tile)).build())
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    1,
                    TimeUnit.MINUTES,
                )
            workManager.enqueueUniquePeriodicWork(
                NAME, ExistingPeriodicWorkPolicy.KEEP, work.build(),
            )
        }


        /**
         * Enqueues one immediate load keyed by the tile id. With KEEP, a repeat call for the same
         * tile while its work is still queued or running is dropped, while other tiles can run
         * alongside it.
         */
        fun startNow(workManager: WorkManager, tile: Tile) {
            Log.e("KIJDODIJIDJ", " oidjofi ")
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val data = Data.Builder()
            data.putString("tile", Gson().toJson(tile))

            val work = OneTimeWorkRequest.Builder(
                LoadEpgWorker::class.java,
            )
            work.setConstraints(constraints)
                .setInputData(data.build())
                .setBackoffCriteria(
                    BackoffPolicy.LINEAR,
                    1,
                    TimeUnit.MINUTES,
                )

            workManager
                .beginUniqueWork(
                    tile.id.toString(), ExistingWorkPolicy.KEEP, work.build(),
                )
                .enqueue()
            Log.e("KIJDODIJIDJ", " oidjofi 1 ")
        }
    }
}
