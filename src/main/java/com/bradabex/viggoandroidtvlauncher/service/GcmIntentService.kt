/*
 * Handles a pushed message whose "message" extra holds JSON with an "actions" array, and acts on
 * the entries in array order. A "startExternalApp" entry launches the package named by its
 * "packageName" key and then ends all handling, so later entries are skipped. Every other entry
 * goes first to Bradabex.handleOldLouncherIntent; when that does not take it, it is broadcast as
 * an intent with its key/value pairs as string extras. Any JSONException, including a missing
 * "actions" array, triggers a server sync instead.
 */
package com.bradabex.viggoandroidtvlauncher.service

import android.app.IntentService
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationCompat
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so the blocking
 * calls below stay off the main thread.
 */
class GcmIntentService : IntentService("GcmIntentService") {
    private val TAG = "PushyIntentService"
    private var app: TViiiiApplication? = null
    internal var builder: NotificationCompat.Builder? = null

    override fun onHandleIntent(intent: Intent?) {
        val extras = intent!!.extras
        app = applicationContext as TViiiiApplication
        val message = extras?.getString("message")
        Log.d(TAG, "Received: $message")
        // A missing bundle or missing extra leaves message null, which ends handling here just as
        // an empty string does.
        if(message.isNullOrEmpty()){return}
        // Any text containing this marker is only logged and is never parsed as JSON.
        if (message.contains("bradabex_reboot")) {
            Log.d(TAG, "Reboot the box")
            return
        }
        try {
            val obj = JSONObject(message)
            val array = obj.getJSONArray("actions")
            var currentIntent = Intent()
            var packageName = ""
            for (i in 0 until array.length()) {
                var keyArray: JSONArray? = null
                val action = array.getJSONObject(i)["action"] as String
                if (action == "startExternalApp") {
                    val pm = packageManager
                    if (array.getJSONObject(i).has("keys")) {
                        keyArray = array.getJSONObject(i).getJSONArray("keys")
                    }
                    if (keyArray == null) {
                        Log.d(TAG, "(keys!=null) can not launch packege name$message")
                        return
                    }
                    // If several entries carry the key "packageName", the last one wins and other
                    // keys are ignored; for example, keys [{"key":"packageName","value":"a.b"}]
                    // set packageName to "a.b".
                    for (j in 0 until keyArray!!.length()) {
                        val keyString = keyArray.getJSONObject(j).getString("key")
                        val valString = keyArray.getJSONObject(j).getString("value")
                        if (keyString == "packageName") {
                            Log.d(TAG, "Found external app to launch package name=$valString")
                            packageName = valString
                        }
                    }
                    try {
                        // The BYOD package is launched only when the network watchdog package is
                        // installed; otherwise the whole message is dropped.
                        if (packageName.toLowerCase() == "tv.bradabex.byod") {
                            if(!FileSystem.isPackageInstalled("app.network_watchdog.tviiii",this)){
                                Log.e(TAG,"Network watchdog is not installed will not launcher BYOD!")
                                return
                            }
                        }
                        // A package with no launch intent throws on the !! and lands in the catch
                        // below, so nothing is started.
                        currentIntent =
                            pm.getLaunchIntentForPackage(packageName)!!
                        currentIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                        startActivity(currentIntent)
                    } catch (e: Exception) {
                        Log.e(TAG, "Exception")
                    }

                    return

                }
                if (Bradabex.handleOldLouncherIntent(action, null,this)) {
                    continue
                }
                currentIntent = Intent(action)
                // Android does not deliver broadcasts to apps in the stopped state unless this
                // flag is set.
                currentIntent.addFlags(FLAG_INCLUDE_STOPPED_PACKAGES)
                if (array.getJSONObject(i).has("keys")) {
                    keyArray = array.getJSONObject(i).getJSONArray("keys")
                }
                if (keyArray != null) {
                    for (j in 0 until keyArray.length()) {
                        val keyString = keyArray.getJSONObject(j).getString("key")
                        val valString = keyArray.getJSONObject(j).getString("value")
                        // All values go in as strings, so key "volume" with value "5" becomes the
                        // extra "volume"="5".
                        currentIntent.putExtra(keyString, valString)
                    }
                }
                sendBroadcast(currentIntent)
            }

        } catch (e: JSONException) {
            e.printStackTrace()

            TViiiiApplication.INSTANCE().syncWithServer()

            Log.d(TAG, "Completed work @ " + SystemClock.elapsedRealtime())
        }
    }

    companion object {
        val NOTIFICATION_ID = 1

        //Flag required when using package stopped states
        private val FLAG_INCLUDE_STOPPED_PACKAGES = 0x00000020
    }
}
