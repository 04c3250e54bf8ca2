/*
 * Fetches the current guest's details from the cloud, applies them on the device and reports the
 * outcome through UpdatebleDataType.GUEST_INFO. Remote notifications and user data are cleared
 * first, before the network check, so they stay cleared even when the download or parsing fails.
 * On a usable response the raw JSON is saved to two preferences, the first guest's name is posted
 * to DataManager and hashed into the UID, and a non-empty guest locale switches the UI language.
 */
package com.bradabex.viggoandroidtvlauncher.service

import android.app.IntentService
import android.content.Intent
import android.util.Log
import com.bradabex.viggoandroidtvlauncher.legacy.IO
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.network.WebClient
import com.bradabex.viggoandroidtvlauncher.`object`.ReportStatus
import com.bradabex.viggoandroidtvlauncher.`object`.UpdatebleDataType
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.DataCleanUtils
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import kotlinx.coroutines.GlobalScope

class GuestInfoReceiverIntentService : IntentService(GuestInfoReceiverIntentService::class.java.name) {
    override fun onHandleIntent(intent: Intent?) {
        Log.d(TAG, "Contacting cloud to get guest info.")
        val updatebleDataType=UpdatebleDataType.GUEST_INFO
        DataCleanUtils.resetRemoteNotification(applicationContext)
        // A null locale is passed here, unlike GuestCheckoutIntentService, which passes the stored
        // default locale.
        DataCleanUtils.resetAllUserData(this, null)
        var response: String? = null
        if (WebClient.isNetworkConnectionAvailable(applicationContext)){
            try{
                val url = updatebleDataType.getGetDataUrl(applicationContext)
                Log.e(TAG, "downloadUrl = $url")
                val inputStream = WebClient.getInpustStreamFromURL(applicationContext, url, true)
                response = IO.convertStreamToString(inputStream)
            }catch (e: Exception){
                Log.e(TAG, e.toString())
                updatebleDataType.reportToCloud(applicationContext,"Failed to get the data from the cloud.",null)
            }

            if (!response.isNullOrEmpty()) {
                Log.e(TAG, "response length= ${response.length}")
                val arraylistInfo = JsonOperator.parseGuestsInfo(response)
                // Nothing is written to preferences when the response yields no guests.
                if (arraylistInfo == null || arraylistInfo.isEmpty()) {
                    Log.e(TAG, REPORT_CORRUPTED_SERVER_RESPONSE)
                    updatebleDataType.reportToCloud(applicationContext, REPORT_CORRUPTED_SERVER_RESPONSE,null)
                    return
                }
                Log.e(TAG, "response222 length= ${response.length}")
                // The same raw response text is stored under both keys; only the first guest in
                // the parsed list is used below.
                Preferences.setGuestsInfo(applicationContext, response)
                Preferences.setKeyReservationInfo(applicationContext, response)
                val guestNamesHashMap = arraylistInfo[0]
                val guestName = guestNamesHashMap.guestName
                // A name of "0" is treated as no guest, so neither the posted name nor the UID
                // changes.
                if (!guestName.isNullOrEmpty() && guestName != "0") {
                    Log.d(TAG, "New guest name stored")
                    DataManager.guestName.postValue(guestName)
                    // The UID is the MD5 string of the guest name; a null or empty hash falls back
                    // to "0".
                    var uid = StringUtilities.toMd5String(guestName)
                    if (uid.isNullOrEmpty()) {
                        Log.e(TAG, "UID = null,reseting to 0")
                        Preferences.setKeyUID(applicationContext, "0")
                    }else Preferences.setKeyUID(applicationContext,uid)
                }
                val guestLocale = guestNamesHashMap.guestLocale
                if (!guestLocale.isNullOrEmpty()) {
                    Log.d(TAG, "Guest locale = $guestLocale")
                    Log.i("lsnlkdnvklsnkkkk", "GuestInfoReceiverIntentService: updateLanguageAndRefreshUI")
                    // The call is given GlobalScope rather than a scope bound to this service.
                    MultilangUtils.updateLanguageAndRefreshUI(applicationContext, guestLocale, null, GlobalScope)
                    updatebleDataType.reportToCloud(applicationContext,"Guest name & language successfully updated.", ReportStatus.COMPLETED.toString())

                } else{
                    Log.d(TAG, "Guest language is null or empty.")
                    // This completed report is sent whenever the locale is empty, whether or not a
                    // guest name was stored above.
                    updatebleDataType.reportToCloud(applicationContext,REPORT_GUEST_NAME_UPDATED, ReportStatus.COMPLETED.toString())

                }
            } else {
                Log.d(TAG, REPORT_SERVER_RESPONSE_IS_NULL_OR_EMPTY)
                updatebleDataType.reportToCloud(applicationContext,REPORT_SERVER_RESPONSE_IS_NULL_OR_EMPTY, null)
            }
        } else {
            Log.e(TAG, REPORT_NO_INTERNET_CONNECTION)
            updatebleDataType.reportToCloud(applicationContext, REPORT_NO_INTERNET_CONNECTION,null)
        }
    }

    companion object {
        private val TAG = GuestInfoReceiverIntentService::class.java.simpleName
        private val REPORT_NO_INTERNET_CONNECTION = "No internet connection is available."
        private val REPORT_SERVER_RESPONSE_IS_NULL_OR_EMPTY = "Cloud response is null or empty."
        private val REPORT_CORRUPTED_SERVER_RESPONSE = "Can't parse server response."
        private val REPORT_GUEST_NAME_NULL_OR_EMPTY = "New guest name is null or empty."
        private val REPORT_GUEST_NAME_UPDATED = "Guest name successfully updated."
    }
}
