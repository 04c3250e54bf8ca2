/*
 * Declares a broadcast receiver whose onReceive does nothing with any intent it gets.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class HotOpenTvUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
