package com.bradabex.viggoandroidtvlauncher.tv

import android.util.Log

import com.example.hotopentv.HotOpenTV
import com.example.hotopentv.interfaces.OpenTVCallback
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.ChannelList
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.epg.EpgHot

import kotlinx.coroutines.suspendCancellableCoroutine

import kotlin.coroutines.resume

import org.json.JSONObject

/**
 * Turns the callback API into a suspend call; a failure resumes with null instead of throwing.
 */
suspend fun HotOpenTV.requestEpg(homeId: String, pid: String, channels: ArrayList<String>): EpgHot?{
    return suspendCancellableCoroutine {


        // The count scales with channel size, e.g. 3 channels ask for 210.
        getProgramList(homeId, pid, "he_IL", channels ,( channels.size * 70), object:
            OpenTVCallback {
            override fun onSuccess(key: String?, data: JSONObject?) {
                // A null data becomes the text "null", which Gson turns into a null result.
                val result: EpgHot? = StringManager.gson.fromJson(data.toString(), EpgHot::class.java)



                it.resume(result)
            }

            override fun onFailed(s: String?, data: String?) {

                it.resume(null)

            }

        })
    }
}
/**
 * Like requestEpg, this returns null on failure.
 */
suspend fun HotOpenTV.requestChannels(homeId: String, pid: String): ChannelList?{
    return suspendCancellableCoroutine {


        getChannelList(homeId, pid, object: OpenTVCallback {
            override fun onSuccess(p0: String?, p1: JSONObject?) {
                Log.e("HotSdk","channels from sdk " +p1)
                // Only the "services" part of the reply is parsed into the channel list.
                val services = p1?.get("services")?.toString()
                val model = StringManager.gson.fromJson(services, ChannelList::class.java)
                it.resume(model)

            }

            override fun onFailed(p0: String?, p1: String?) {
                it.resume(null)
            }

        })
    }
}
