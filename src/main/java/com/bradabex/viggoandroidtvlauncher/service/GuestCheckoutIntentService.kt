/*
 * Wipes all user data when it is started, passing the default system locale saved in Preferences
 * to DataCleanUtils.resetAllUserData; the work runs on the IntentService worker thread.
 */
package com.bradabex.viggoandroidtvlauncher.service

import android.app.IntentService
import android.content.Intent
import android.util.Log
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.DataCleanUtils

class GuestCheckoutIntentService : IntentService(GuestCheckoutIntentService::class.java.name) {
    override fun onHandleIntent(intent: Intent?) {
        Log.d(TAG, "Reseting all user data...")
        DataCleanUtils.resetAllUserData(this, Preferences.getKeyDefoultSystemLocale(this))
        Log.d(TAG, "Reseting all user data is completed.")
    }

    companion object {
        private val TAG = GuestCheckoutIntentService::class.java.simpleName
    }
}
