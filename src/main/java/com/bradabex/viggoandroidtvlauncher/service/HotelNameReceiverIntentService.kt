/*
 * Asks the cloud for this device's hotel name, identifying the device by its MAC address, and
 * stores the name in Preferences. With no network connection, or if the request throws, response
 * stays null and nothing is saved.
 */
package com.bradabex.viggoandroidtvlauncher.service

import android.app.IntentService
import android.content.Intent
import android.util.Log
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.legacy.IO
import com.bradabex.viggoandroidtvlauncher.legacy.SystemSettings
import com.bradabex.viggoandroidtvlauncher.network.WebClient
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences

class HotelNameReceiverIntentService : IntentService(HotelNameReceiverIntentService::class.java.name) {

    override fun onHandleIntent(intent: Intent?) {
        Log.d(TAG, "Contacting cloud to receive hotel name.")
        var response: String? = null
        if (WebClient.isNetworkConnectionAvailable(applicationContext)){
            try{
                // The parts are joined as they are, with no separator added after the remote
                // server URL, giving <server>SmartService/<HOTEL_API>?mac=<mac>.
                val url = SystemSettings.getRemoteServerUrl(applicationContext) +
                        "SmartService/" + Settings.HOTEL_API +
                        "?mac=" + SystemSettings.getMacAddress(
                    applicationContext)
                val inputStream = WebClient.getInpustStreamFromURL(
                    applicationContext,
                    url, true
                )
                response = IO.convertStreamToString(inputStream)
            }catch (e: Exception){
                Log.e(TAG, e.toString())
            }
        }
        // A reply of "0" counts as no name, just like an empty one, and leaves the stored hotel
        // name unchanged.
        if (!response.isNullOrEmpty() && response != "0") {
            Log.d(TAG,"New hotel name is $response")
            Preferences.setHotelName(applicationContext, response)
        } else {
            Log.d(TAG, "New guest name is null or empty.")
        }
    }

    companion object {
        private val TAG = HotelNameReceiverIntentService::class.java.simpleName
    }
}
