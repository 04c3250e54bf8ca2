/*
 * Receives broadcasts, but its onReceive is empty, so every delivered intent is ignored.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }
