/*
 * Downloads weather data from the app's REST API in the background, unwraps it, parses it, saves
 * the raw text to a file and posts the parsed result to DataManager.weather. The companion
 * schedules this work as a delayed one-time request or a four-hourly periodic request. Both
 * require a network connection and use exponential backoff. Both are enqueued under the name
 * "Weather Worker" with the KEEP policy.
 */
package com.bradabex.viggoandroidtvlauncher.work

import android.content.Context
import android.util.Log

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

import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.importer.WeatherImporter
import com.bradabex.viggoandroidtvlauncher.legacy.IO
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.network.HttpMethod
import com.bradabex.viggoandroidtvlauncher.network.WebClient
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.SystemSettings

import java.util.concurrent.TimeUnit

class WeatherUpdateWorker(private val context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
    private val REMOTE_XML_ROOT_PREFIX 			= "<root><![CDATA["
    private val REMOTE_XML_ROOT_SUFFIX 			= "]]></root>"

    override fun doWork(): Result {
        Log.d(NAME, "start work")
        try {
            val weatherWebServiceUrl    = SystemSettings.buildRestApiUrl(context, HttpMethod.GET, "weather")
            val download                = WebClient.getDownloadableFromUrlPersistable(applicationContext, weatherWebServiceUrl)
            var weatherDataString       = IO.convertStreamToString(download.dataStream)
            // The suffix is stripped only when the prefix is present, and every occurrence of each
            // is removed; "<root><![CDATA[x]]></root>" becomes "x".
            if (weatherDataString.contains(REMOTE_XML_ROOT_PREFIX)) {
                weatherDataString       = weatherDataString.replace(REMOTE_XML_ROOT_PREFIX, "").replace(REMOTE_XML_ROOT_SUFFIX, "")
            }
            // Parsing comes before the file write, so a parse exception skips both the write and
            // the post and ends in Result.retry().
            val weatherObject           = WeatherImporter().parseWeather(weatherDataString)
            IO.writeFile(weatherDataString, Preferences.getKeyBaseDir(context) + Settings.FILE_PATH_XMLS_FOLDER + Settings.FILE_PATH_XMLS_WEATHER)
            // postValue is used because doWork runs on a background thread, not the main thread.
            DataManager.weather.postValue(weatherObject)
            return Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any exception leads here, and WorkManager reschedules the work using the backoff
        // criteria set in the request builders.
        return Result.retry()
    }

    companion object {
        private const val NAME = "Weather Worker"

        fun startPeriodic(workManager: WorkManager) {
            Log.d(NAME, "start periodic")
            val workBuilder = getPeriodicRequestBuilder()
            // KEEP leaves an already enqueued periodic request with this name in place, so
            // repeated calls do not reset its schedule.
            workManager.enqueueUniquePeriodicWork(NAME, ExistingPeriodicWorkPolicy.KEEP, workBuilder.build())
        }

        fun startNow(workManager: WorkManager) {
            Log.d(NAME, "start now")
            val workBuilder = getRequestBuilder()
            // With KEEP, this request is dropped if unfinished one-time work with the same name
            // already exists.
            workManager.enqueueUniqueWork(NAME, ExistingWorkPolicy.KEEP, workBuilder.build())
        }

        fun getRequestBuilder(): OneTimeWorkRequest.Builder {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            var workBuilder = OneTimeWorkRequest.Builder(WeatherUpdateWorker::class.java)
            workBuilder.setConstraints(constraints)
            workBuilder.setInitialDelay(4, TimeUnit.MINUTES)
            // Exponential backoff from one minute makes successive retry delays about 1, 2, 4
            // minutes and so on.
            workBuilder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            return workBuilder
        }

        fun getPeriodicRequestBuilder(): PeriodicWorkRequest.Builder {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            // A 4-hour repeat interval with a 15-minute flex lets each run happen in the last 15
            // minutes of its period.
            var workBuilder = PeriodicWorkRequest.Builder(
                WeatherUpdateWorker::class.java,
                4, TimeUnit.HOURS,
                15, TimeUnit.MINUTES)
            workBuilder.setConstraints(constraints)
            workBuilder.setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
            return workBuilder
        }
    }
}
