package com.bradabex.viggoandroidtvlauncher.smart_manager.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat

/**
 * Starts SmartManagerService again, e.g. after it cleared the storage when a download ran out of
 * space.
 */
class IntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        Log.d("IntentReceiver", "restarting SmartManagerService")
        ContextCompat.startForegroundService(context, Intent(context, SmartManagerService::class.java))
    }
}
