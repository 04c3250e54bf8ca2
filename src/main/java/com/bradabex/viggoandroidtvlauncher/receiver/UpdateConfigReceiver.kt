/*
 * Restarts the home screen when a broadcast arrives, rate-limited so that broadcasts within five
 * seconds of the last handled one on this instance are dropped.
 */
package com.bradabex.viggoandroidtvlauncher.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex

class UpdateConfigReceiver : BroadcastReceiver() {
    /**
     * Starts at zero, so the first event on an instance passes the check; for example, one handled
     * at t=12000 ms blocks others until t is past 17000 ms.
     */
    private var lastEvent : Long = 0

    override fun onReceive(context: Context?, intent: Intent?) {

        // ignore events arriving within 5 seconds of the last handled one
        if (System.currentTimeMillis() - lastEvent > 5000) {
            Log.d(TAG, "onReceive")
            Bradabex.startHome(context)

            // The timestamp is taken after startHome returns, so the five-second window counts
            // from the end of handling.
            lastEvent = System.currentTimeMillis()
        }
    }

    companion object {

        private const val TAG = "UpdateConfigReceiver"
    }

}
