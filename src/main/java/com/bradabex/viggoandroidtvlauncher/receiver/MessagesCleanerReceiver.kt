/*
 * Handles any broadcast by clearing private messages through the application's data layer on a
 * background thread. Back on the UI thread, it turns off the new-message notification flag and
 * broadcasts a UI refresh followed by a messages-animation request. The UI-thread steps start only
 * after the clear has returned.
 */
package com.bradabex.viggoandroidtvlauncher.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MessagesCleanerReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "Intrent received.")
        cleanMessages(context)
    }

    private fun cleanMessages(context: Context) {

        doAsync {
            Log.d(TAG, "cleanMessages doInBackground()")
            // The cast requires the application class to be TViiiiApplication; any other type
            // throws inside the background task.
            val app = context.applicationContext as TViiiiApplication
            // When dataLayer is null, the clear is skipped silently, yet the flag reset and both
            // broadcasts below still run.
            app.dataLayer?.clearPrivateMessages()

            uiThread {
                Log.d(TAG, "cleanMessages onPostExecute()")
                Preferences.setNeedToNotificateAboutNewMessages(context, false)
                // send request to refresh the launcher UI.
                val intentREfresh = Intent(Settings.INTENT_UI_REFRESH)
                context.sendBroadcast(intentREfresh)
                val intentAnimate = Intent(Settings.INTENT_UI_START_MESSAGES_ANIM)
                context.sendBroadcast(intentAnimate)
            }
        }
    }

    companion object {
        internal val TAG = MessagesCleanerReceiver::class.java.simpleName
    }
}
