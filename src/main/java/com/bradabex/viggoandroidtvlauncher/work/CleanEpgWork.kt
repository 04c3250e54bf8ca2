/*
 * Deletes the cached EPG JSON file under the external base directory. It then builds a fresh
 * EPGManager from the EPG ids of the current channel list and sets it on the application
 * singleton. WorkManager runs the worker in the background. The companion schedules it either
 * daily or once after a short delay, both requiring a network connection and both under the same
 * unique work name.
 */
package com.bradabex.viggoandroidtvlauncher.work

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.manager.ChannelManager
import com.bradabex.viggoandroidtvlauncher.manager.EPGManager
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import java.io.File
import java.util.concurrent.TimeUnit

class CleanEpgWork(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    private val epgPath = "/int_bradabex/xmls/epg.json"

    override fun doWork(): Result {
        try {
            // first delete the old epg.json
            val path = StringBuilder().apply {
                // The file path is the base directory from Preferences followed by epgPath.
                append(applicationContext?.let { Preferences.getKeyExtBaseDir(it) })
                append(epgPath)
            }.toString()

            val epgJson = File(path)

            if (epgJson.exists())
                epgJson.delete()
            
            // Each channel contributes its EPG id; if the channel list has no value yet, the
            // application's manager is set to null.
            TViiiiApplication.INSTANCE().ePGManager = ChannelManager.m3uList.value?.map { it.getmEpgId() }?.toMutableList()?.let { EPGManager(applicationContext, it) }
        } catch (e: Exception) {
            // Any exception from deleting the file or building the manager ends the run as a
            // failure.
            return Result.failure()
        }

        return Result.success()
    }

    companion object {
        private const val NAME = "EPG Worker"

        fun startPeriodic(workManager: WorkManager) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            // Runs every 24 hours, inside a 20-minute flex window at the end of each period.
            val p = PeriodicWorkRequest.Builder(
                CleanEpgWork::class.java,
                24,
                TimeUnit.HOURS,
                20,
                TimeUnit.MINUTES
            ).also {
                it.setConstraints(constraints)
                it.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            }.build()

            // KEEP leaves an already scheduled periodic run in place, so repeated calls do not
            // reset its timing.
            workManager.enqueueUniquePeriodicWork(NAME, ExistingPeriodicWorkPolicy.KEEP, p)
        }

        fun startNow(workManager: WorkManager) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val i = OneTimeWorkRequest.Builder(
                CleanEpgWork::class.java
            ).also {
                it.setConstraints(constraints)
                it.setInitialDelay(30, TimeUnit.SECONDS)
                it.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            }.build()

            // REPLACE cancels any pending one-time run under this name, so the 30-second delay
            // starts over.
            workManager.enqueueUniqueWork(NAME, ExistingWorkPolicy.REPLACE, i)
        }
    }
}
