/*
 * Schedules an app restart on the main thread, marks in shared state that the language changed,
 * and then restarts background channel work for the configured tiles. The restart is posted with a
 * one-second delay, and the rest of the function goes on without waiting for it. Tiles are read
 * from the saved config file, and each tile's action type picks which worker is started.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.work.WorkManager
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator
import com.bradabex.viggoandroidtvlauncher.work.HotTvWorker
import com.bradabex.viggoandroidtvlauncher.work.BradabexTvWorker
import timber.log.Timber

/**
 * Отдельный модуль: функция перезапуска работы каналов после смены языка
 */
public suspend fun restartAfterLanguageChange(dialog: AlertDialog?, context: Context): Unit {
    // The block runs on the main looper about 1000 ms after posting. Nothing here waits for the
    // worker scheduling below, so the restart can fire before that work is done.
    Handler(Looper.getMainLooper()).postDelayed({
        dialog?.dismiss()
        Timber.tag("TranslationService").v("RESTART")
        MultilangUtils.restart(context)
    }, 1000)
    DataManager.isLanguageChanged.value = true

    val config = JsonOperator.readConfigFromFile(context)
    // Each tile is checked against both action types. A failure while starting one tile's worker
    // is caught and printed, so the loop goes on to the remaining tiles.
    for (tile in config.tiles.values) {
        if (tile.action.actionType == Action.ActionType.IPTV_PREVIEW) {
            try {
                val workManager = WorkManager.getInstance(context)
                BradabexTvWorker.startNow(workManager, tile)
                Log.d("HotTvWorker", "MultilangUtils: tile?.id = ${tile.id}")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (tile.action.actionType == Action.ActionType.OTT_SERVICE_PROVIDER) {
            try {
                val workManager = WorkManager.getInstance(context)
                HotTvWorker.startNow(workManager, tile)
                Log.d("HotTvWorker", "MultilangUtils: tile?.id = ${tile.id}")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
