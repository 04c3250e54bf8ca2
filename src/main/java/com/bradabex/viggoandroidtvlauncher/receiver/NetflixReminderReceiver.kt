/*
 * Abstract receiver base whose onReceive does nothing with the context or intent it gets.
 */
package com.bradabex.viggoandroidtvlauncher.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class NetflixReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
