package com.bradabex.viggoandroidtvlauncher.smart_manager

import android.content.Context
import android.content.Intent
import android.util.Log
import com.bradabex.viggoandroidtvlauncher.network.WebClient
import com.bradabex.viggoandroidtvlauncher.smart_manager.`object`.ConfigurationTask

/**
 * Turns the number of handled configuration items into a percentage, broadcasts it as
 * PROGRESS_UPDATE, reports it to the cloud every reportInterval percent and starts home once
 * FINISH_PERCENT is reached.
 */
class ProgressReporter(
    private val itemsCount: Int,
    private val reportInterval: Int,
    private val context: Context,
    private val macAddress: String?,
    private val configVersion: String?
) {
    var currrentPercent: Int? = 0
        private set

    private var lastReportedPercent = 0
    private var onStartHome: (() -> Unit)? = null
    private var isHomeStarted = false

    @Synchronized
    fun reportUpdateBegin() {
        currrentPercent = 0
        lastReportedPercent = 0
        isHomeStarted = false
        broadcast(0)
        reportToCloud(0)
    }

    /**
     * itemNumber items of itemsCount are done, e.g. 3 of 4 gives 75%. The items count from their
     * own threads, so a lower count may come after a higher one: it is dropped, never shown.
     */
    @Synchronized
    fun reportProgress(itemNumber: Int) {
        val percent = if (itemsCount <= 0) 100 else minOf(100, itemNumber * 100 / itemsCount)
        if (percent < currrentPercent!!) return
        currrentPercent = percent
        broadcast(percent)
        if (percent - lastReportedPercent >= reportInterval) {
            lastReportedPercent = percent
            reportToCloud(percent)
        }
        if (percent >= FINISH_PERCENT) startHome()
    }

    /**
     * Runs once, when FINISH_PERCENT is reached; at once if it was reached already.
     */
    @Synchronized
    fun setOnStartHome(action: () -> Unit) {
        onStartHome = action
        if (currrentPercent!! >= FINISH_PERCENT) startHome()
    }

    private fun startHome() {
        val action = onStartHome ?: return
        if (isHomeStarted) return
        isHomeStarted = true
        action()
    }

    private fun broadcast(percent: Int) {
        Log.d(TAG, "progress $percent%")
        val intent = Intent(Settings.INTENT_SMART_MANAGER_PROGRESS_UPDATE)
        intent.putExtra(Settings.INTENT_SMART_MANAGER_PROGRESS_UPDATE_EXTRA_KEY, percent)
        context.sendBroadcast(intent)
    }

    private fun reportToCloud(percent: Int) {
        WebClient.reportToCloud(
            context,
            WebClient.getReportURL(
                context, macAddress, configVersion,
                ConfigurationTask.TASK_REPORTER_ID, ConfigurationTask.TASK_REPORTER_VERSION,
                ConfigurationTask.TASK_CURRENT_STEP, "$percent%"
            )
        )
    }

    companion object {
        private const val TAG = "ProgressReporter"

        /**
         * SmartManagerService stops reporting items from here on, so home starts here.
         */
        const val FINISH_PERCENT = 97
    }
}
