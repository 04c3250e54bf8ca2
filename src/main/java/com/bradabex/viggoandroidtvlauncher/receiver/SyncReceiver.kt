/*
 * Asks the application to sync with the server on every broadcast this receiver gets.
 */
package com.bradabex.viggoandroidtvlauncher.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication

class SyncReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // The context must be non-null and its application must be a TViiiiApplication; otherwise
        // the call below throws.
        Log.d("SyncReceiver", "On Receive")
        (context?.applicationContext as TViiiiApplication?)!!.syncWithServer()
    }
}
