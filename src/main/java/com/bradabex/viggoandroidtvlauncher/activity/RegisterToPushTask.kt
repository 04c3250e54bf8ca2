/*
 * Registers the device for push messages, reports the push id to the backend and then fetches the
 * hotel information. invoke first copies a stored bid that contains a dash into regid. It reuses a
 * stored push id or obtains one from Bradabex.registerForPushy, falling back to "0". It then
 * switches to the main thread through Anko's uiThread and posts the push id. On success, the reply
 * with its quotes removed is stored as regid and passed to postHotelInfo, whose identifier becomes
 * the new bid before a server sync. Each request disposes its own subscription when it finishes or
 * fails.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Context
import android.util.Log
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import java.io.File
import org.json.JSONObject
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class RegisterToPushTask(private val activity: BradabexRegistrationToBackendActivity, private val context: Context, private val pathToPushRegIdFile: String) : (AnkoAsyncContext<BradabexRegistrationToBackendActivity>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<BradabexRegistrationToBackendActivity>) {
        Log.d(activity.TAG, "RegisterForPushReceiver doInBackground()")
        val keyBid = Preferences.getKeyBid(context)
        // For example, a stored bid of A-1 is also saved as regid, while a bid without a dash
        // leaves regid unchanged.
        if (keyBid != null && keyBid.contains("-")) {
            Preferences.setKeyRegid(context, keyBid)
        }

        var gcmPushyRegisterId = Preferences.getKeyGcmRegisterId(context)
        val pushReg = File(pathToPushRegIdFile)
        // The file's contents are only logged. The id sent below comes from preferences or from
        // registerForPushy.
        if (pushReg.exists()) {
            val gcmPushyRegIdfromPreferences = File(pathToPushRegIdFile).readText(Charsets.UTF_8)
            Log.d(activity.TAG, "reg from pushy file= $gcmPushyRegIdfromPreferences")
            Log.d(activity.TAG, "reg from CP= ${activity.regid}")
        }

        // A non-empty stored id skips registration. Bradabex.registerForPushy is called only when no
        // id is stored.
        if (gcmPushyRegisterId != null && gcmPushyRegisterId.length > 0) {
            Log.d(activity.TAG, "Already registered sent it to the backend regid= ${activity.regid}")
        } else {
            Log.d(activity.TAG, "before registerForPush")
            gcmPushyRegisterId = Bradabex.registerForPushy(context)
            Log.d(activity.TAG, "after registerForPush")
            // Sending "0" lets the backend report go ahead even when push registration produced no
            // id.
            if (gcmPushyRegisterId == null || gcmPushyRegisterId.length == 0) {
                gcmPushyRegisterId = "0"
                Log.d(activity.TAG, "Register for push Failed send 0 to the backend")
            }
        }

        // This is declared outside the block so the consumers below can capture it and dispose the
        // subscription once a result arrives.
        var dRegisterToPushy: Disposable? = null
        // Anko runs this block on the main thread only while the activity held by the receiver is
        // still reachable, so no request is made if it is gone.
        receiver.uiThread {
            val apiClient = BradabexApiClient.getClient(NetUtils.RequestTipe.RX, NetUtils.ConverterTipe.SCALAR)
            // Replies are observed on the main thread, which posts them after this block finishes.
            // This means the consumers always see dRegisterToPushy already assigned.
            dRegisterToPushy = apiClient?.postRegisterToPushy(
                    Preferences.getKeyRegid(context),
                    Preferences.getKeyWifiMac(context),
                    gcmPushyRegisterId,
                    Preferences.getKeyLanMac(context)
            )
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribeOn(Schedulers.io())
                    ?.subscribe(
                            object : Consumer<ResponseBody> {
                                override fun accept(t: ResponseBody) {
                                    val regIdFromBackEnd = t.string()
                                    Log.d(activity.TAG, "register to push $t $regIdFromBackEnd")
                                    // Quotes are removed from the reply, so "abc" becomes abc. The
                                    // same stripped value is used for the hotel lookup below.
                                    Preferences.setKeyRegid(context, regIdFromBackEnd.replace("\"", ""))

                                    var dHotelInfo: Disposable? = null
                                    val apiClient = BradabexApiClient.getClient(NetUtils.RequestTipe.RX, NetUtils.ConverterTipe.SCALAR)
                                    // The hotel lookup starts inside the push callback, so it runs
                                    // only after the push report succeeded and regid was updated.
                                    dHotelInfo = apiClient?.postHotelInfo(regIdFromBackEnd.replace("\"", ""))
                                            ?.observeOn(AndroidSchedulers.mainThread())
                                            ?.subscribeOn(Schedulers.io())
                                            ?.subscribe(
                                                    object : Consumer<ResponseBody> {
                                                        override fun accept(t: ResponseBody) {
                                                            val backEndResponse = t.string()
                                                            Log.d(activity.TAG, "postHotelInfo $backEndResponse ")

                                                            // Parse the response
                                                            val obj1 = JSONObject(backEndResponse)
                                                            Log.d(activity.TAG, "after hotelInfo parse json ")
                                                            Log.d(activity.TAG, "after hotelInfo obj1.getString(SystemSettings.BID)= ${obj1.getString("identifier")}")

                                                            // Unlike RegisterToBradabexSuccessConsumer, this
                                                            // path only stores the identifier and syncs. It does
                                                            // not compare the identifier with the old one or
                                                            // touch the auth file.
                                                            Preferences.setKeyBid(context, obj1.getString("identifier"))
                                                            (activity.applicationContext as TViiiiApplication).syncWithServer()
                                                            // dHotelInfo is already assigned when this callback
                                                            // runs, for the same main-thread posting reason as
                                                            // dRegisterToPushy.
                                                            dHotelInfo?.dispose()
                                                        }
                                                    },
                                                    object : Consumer<Throwable> {
                                                        override fun accept(t: Throwable) {
                                                            t.printStackTrace()
                                                            dHotelInfo?.dispose()
                                                        }
                                                    }
                                            )
                                    // Disposing the push subscription here leaves the hotel lookup
                                    // running, because that lookup has its own subscription.
                                    dRegisterToPushy?.dispose()
                                }
                            },
                            object : Consumer<Throwable> {
                                override fun accept(t: Throwable) {
                                    t.printStackTrace()
                                    // A failed push report ends the chain: no regid is stored and
                                    // no hotel lookup starts.
                                    dRegisterToPushy?.dispose()
                                }
                            }
                    )
        }
    }
}
