/*
 * Runs when a registration request succeeds. It schedules the activity's pushRecieverRunnable,
 * then compares the stored hotel apikey with the key typed into the form. If no apikey is stored,
 * or it differs, it requests hotel info, stores the returned identifier and calls syncWithServer.
 * Whatever that request does, it then writes fixed cid, regid, rid and sid values and shows the
 * success alert.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.text.Editable
import android.util.Log
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

class RegisterToDemoSuccessConsumer (private val activity: BradabexRegistrationToBackendActivity, private val name: Editable?) : Consumer<ResponseBody> {

    override fun accept(response: ResponseBody) {

        // The delay is 10000 ms, which is 10 seconds.
        activity.handler?.postDelayed(activity.pushRecieverRunnable, 10000)

        var keyHotelCP_KEY = Preferences.getHotelInfo(activity)

        if (!keyHotelCP_KEY.isNullOrEmpty()) {
            try {
                // If the stored hotel info does not parse or lacks apikey, the catch leaves
                // keyHotelCP_KEY holding the raw stored text. The comparison below then uses that
                // text.
                keyHotelCP_KEY = JSONObject(keyHotelCP_KEY).getString(
                    "apikey"
                )
            } catch (e: JSONException) {
                Log.d(activity.TAG, "Can not parse  SystemSettings.APIKEY e1 = " + e.message)
                e.printStackTrace()
            }
        }

        Log.d(
            "hotelCPKEY",
            "regKey1 + tvDash + regKey2 = " + activity.etRegKey1?.text + activity.tvDash?.text + activity.etRegKey2?.text
        )

        // For example, a stored apikey of "ABCD-EFGH" and fields "ABCD", "-" and "EFGH" are equal,
        // so the hotel-info request is skipped.
        if (keyHotelCP_KEY.isNullOrEmpty() || keyHotelCP_KEY != (activity.etRegKey1?.text.toString()
                .plus(activity.tvDash?.text.toString()).plus(activity.etRegKey2?.text.toString()))
        ) {

            // The variable is declared first so both callbacks can dispose their own subscription
            // through it.
            var dHotelInfo: Disposable? = null
            dHotelInfo = BradabexApiClient.getClient(requestTipe = NetUtils.RequestTipe.RX,converterTipe = NetUtils.ConverterTipe.SCALAR)
                ?.postHotelInfo(Preferences.getKeyRegid(activity)?.replace("\"", ""))
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())?.subscribe(
                    { body ->
                        val jsonData = body.string()
                        Log.d(activity.TAG, "postHotelInfo $jsonData ")
                        val obj1 = JSONObject(jsonData)
                        Log.d(activity.TAG, "after hotelInfo parse json ")
                        Log.d(
                            activity.TAG,
                            "after hotelInfo obj1.getString(SystemSettings.BID)= " + obj1.getString("identifier")
                        )

                        // The identifier is saved before syncWithServer is called, so the sync
                        // runs after the bid is stored.
                        Preferences.setKeyBid(activity, obj1.getString("identifier"))
                        (activity.applicationContext as TViiiiApplication).syncWithServer()
                        dHotelInfo?.dispose()

                    },
                    { v ->
                        v.printStackTrace()
                        dHotelInfo?.dispose()
                    }
                )
        }

        // These values are written right away, without waiting for the hotel-info request above to
        // finish.
        Preferences.setKeyCid(activity, "0")
        Preferences.setKeyRegid(activity, "XXXX-XXXX")
        // The rid is "bradabex" plus the wifi MAC without colons, e.g. aa:bb:cc:dd:ee:ff gives
        // "viggoaabbccddeeff". A null MAC gives "viggonull".
        Preferences.setKeyRid(activity, "bradabex" + (Preferences.getKeyWifiMac(activity)?.replace(":", "")))
        Preferences.setKeySid(activity, "1")

        val sMsg = activity.getString(R.string.register_successful)
        activity.showAlertDialog("Success", sMsg, true)
    }
}
