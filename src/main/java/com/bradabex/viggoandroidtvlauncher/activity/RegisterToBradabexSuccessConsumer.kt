/*
 * Handles a successful registration reply by parsing the body as JSON and taking its identifier
 * field. It compares that identifier and the current room with the stored ones, and on any
 * difference it deletes the hot_auth.json file in the external files directory. It then stores the
 * new identifier and starts a server sync. Finally it disposes the subscription, saves the
 * activity and shows a success dialog.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.File
import kotlin.jvm.internal.Ref
import okhttp3.ResponseBody
import org.json.JSONObject

class RegisterToBradabexSuccessConsumer(private val outer: RegisterToBradabexStep,
                                     private val dHotelInfo: Ref.ObjectRef<Disposable?>?
): Consumer<ResponseBody> {
    override fun accept(t: ResponseBody?) {
        // A response body can be read only once, so its text is kept here for both logging and
        // parsing.
        val backEndResponse = t!!.string()
        Log.d(outer.activity.TAG, "postHotelInfo $backEndResponse ")

        // Parse the response
        val obj1 = JSONObject(backEndResponse)
        Log.d(outer.activity.TAG, "after hotelInfo parse json ")
        Log.d(outer.activity.TAG, "after hotelInfo obj1.getString(SystemSettings.BID)= ${obj1.getString(
                "identifier")}")
        Log.d("HotOpenTV", "obj1 = $obj1")
        Log.d("HotOpenTV", "old hotelID = ${Preferences.getKeyBid(outer.context)}")
        Log.d("HotOpenTV", "current hotelID = ${obj1.getString("identifier")}")
        Log.d("HotOpenTV", "old room = ${Preferences.getKeyRid(outer.context)}")
        Log.d("HotOpenTV", "current room = ${outer.room}")
        // This check must run before setKeyBid below overwrites the stored identifier. Either a
        // changed identifier or a changed room is enough to delete the auth file.
        if (Preferences.getKeyBid(outer.context) != obj1.getString("identifier") ||
                Preferences.getKeyRid(outer.context) != outer.room) {
            val authFile = File(outer.activity.getExternalFilesDir(null), "hot_auth.json")
            Log.w("HotOpenTV", "authFile.exists() = ${authFile.exists()}")
            if (authFile.exists()) {
                authFile.delete()
                Log.w("HotOpenTV", "authFile deleted")
            }
        }
        Preferences.setKeyBid(outer.activity!!, obj1.getString("identifier"))
        (outer.activity!!.applicationContext as TViiiiApplication).syncWithServer()
        // The reference is read when the reply arrives, not when this consumer is built, so it can
        // hold the subscription that the caller stored after subscribing.
        dHotelInfo?.element?.dispose()
        outer.activity!!.save()
        val fileSelfReg = File(outer.context.getExternalFilesDir(null), "hot_auth.json")
        fileSelfReg.deleteOnExit()

        outer.activity!!.showAlertDialog("Success", outer.activity!!.getString(R.string.register_successful), true)
    }
}
