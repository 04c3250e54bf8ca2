/*
 * Dispatches three guest broadcasts by action, comparing actions case-insensitively. A new-guest
 * action starts the guest-info and hotel-name services and brings up the home screen. It then
 * posts two delayed jobs on a Handler: at 8 s, a UI refresh and a system-clean broadcast; at 13 s,
 * check-in handling driven by the keymap in DataManager's config. Clearing the guest name resets
 * it locally, checkout starts a dedicated service, and any other action is only logged.
 */
package com.bradabex.viggoandroidtvlauncher.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.service.GuestCheckoutIntentService
import com.bradabex.viggoandroidtvlauncher.service.GuestInfoReceiverIntentService
import com.bradabex.viggoandroidtvlauncher.service.HotelNameReceiverIntentService
import com.bradabex.viggoandroidtvlauncher.utilities.DataCleanUtils
import com.bradabex.viggoandroidtvlauncher.utilities.TVUtils
import com.bradabex.viggoandroidtvlauncher.utilities.TileUtils
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex

class GuestIntentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // The action!! throws when the intent carries no action, before any branch is reached.
        Log.d(TAG, "GuestIntentReceiver received intent => ${action!!}")
        if (action.equals(Settings.INTENT_NEW_GUEST_NAME, ignoreCase = true)) {
            // startService only queues each service, so both starts return at once, and home is
            // brought up without waiting for either service to finish.
            context.startService(Intent(context, GuestInfoReceiverIntentService::class.java))
            context.startService(Intent(context, HotelNameReceiverIntentService::class.java))

            Bradabex.startHome(context)

            // after 8 seconds refresh the UI and run the system cleaner
            Handler().postDelayed(
                {
                    // send request to refresh the launcher UI.
                    val intentREfresh = Intent(Settings.INTENT_UI_REFRESH)
                    context.sendBroadcast(intentREfresh)

                    Log.d(TAG, "Sending intent to start system cleaner.")
                    // The clean request carries only an action and no target component, so any
                    // receiver registered for that action can pick it up.
                    val cleanIntent = Intent()
                    cleanIntent.action = Settings.INTENT_MIDDAY_SYSTEM_CLEAN_TO_CLEANER_APP
                    context.sendBroadcast(cleanIntent)
                }, 8000)

            // after 13 seconds handle the check-in actions
            Handler().postDelayed(
                {
                    Log.d(TAG, "Starting checnIn tile if there is")

                    val app = context.applicationContext as TViiiiApplication
                    if (app == null) {
                        Log.e(TAG, "app == null > abort")
                    }

                    // Reading the config can throw; a failure ends only this 13-second job, and
                    // the 8-second broadcasts posted earlier are unaffected.
                    val keyMap = try {
                        DataManager.config.value?.keyMap
                    } catch (e: Exception) {
                        Log.e(TAG, "DataManager.INSTANCE.getConfig().getValue()() is null in json! returning")
                        return@postDelayed
                    }
                    if (keyMap == null) {
                        Log.e(TAG, "keymap is null in json returning!")
                        return@postDelayed
                    }

                    // checkin turn the tv on.
                    if (keyMap.isCheckInTurnTV) {
                        // call command to turn on the tv when checkin action.
                        TVUtils.sendTVCommand(context, "power_on")
                    }

                    // activate the tile
                    val checkInTileId = keyMap.checkInTileId
                    // Ids of zero or below are skipped; for example, 3 activates tile 3 remotely,
                    // while 0 does nothing.
                    if (checkInTileId > 0) {
                        Log.d(TAG, "activating checkin tile number: $checkInTileId")
                        TileUtils.activateTileRemotely(context, checkInTileId)
                    }
                },
                13000
            )
        } else if (action.equals(Settings.INTENT_CLEAR_GUEST_NAME, ignoreCase = true)) {
            // Runs directly on the receiver's thread, unlike checkout, which hands its work to a
            // service.
            DataCleanUtils.resetGuestName(context)
        } else if (action.equals(Settings.INTENT_GUEST_CHECKOUT, ignoreCase = true)) {
            context.startService(Intent(context, GuestCheckoutIntentService::class.java))
        }
    }

    companion object {

        private val TAG = GuestIntentReceiver::class.java.simpleName
    }
}
