/*
 * Handles the backend's registration response by logging it, closing the progress dialog and
 * scheduling the activity's push-receiver runnable. It then posts hotel info for the registration
 * key on an IO thread and delivers the result on the main thread. The success and error consumers
 * share one reference to that subscription.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Context
import android.util.Log

import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Ref

import okhttp3.ResponseBody

class RegisterResponseConsumer(
    override val activity: BradabexRegistrationToBackendActivity,
    private val regKey: String?,
    override val context: Context,
    override val room: String
) : Consumer<ResponseBody>, RegisterToBradabexStep {

    override fun accept(responseBody: ResponseBody) {
        // Reading string() consumes the OkHttp body, so it cannot be read again later.
        Log.d(activity.TAG, "response TBE = " + responseBody.string())
        activity.pDialog?.dismiss()

        // 1000 * 10 gives a 10000 ms (ten-second) delay.
        activity.handler?.postDelayed(activity.pushRecieverRunnable, 1000 * 10)


        // Shared holder so the success/error consumers can reach the subscription once it is assigned
        val disposable = Ref.ObjectRef<Disposable?>()
        disposable.element = null

        val bradabexAPIService =
            BradabexApiClient.getClient(NetUtils.RequestTipe.RX, NetUtils.ConverterTipe.SCALAR)

        // Quotes are stripped, so a key of "abc" in quotes becomes abc. If the client or the key
        // is null, no request is sent and the element stays null.
        disposable.element =
            bradabexAPIService?.postHotelInfo(regKey?.replace("\"", ""))?.observeOn(
                AndroidSchedulers.mainThread()
            )?.subscribeOn(Schedulers.io())
                ?.subscribe(RegisterToBradabexSuccessConsumer(this, disposable), RegisterToBradabexErrorConsumer(disposable))
    }

}
