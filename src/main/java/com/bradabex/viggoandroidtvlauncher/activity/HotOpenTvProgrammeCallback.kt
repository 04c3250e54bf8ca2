/*
 * Forwards the result of one programme request to the activity: success passes the channel id, the
 * JSON data and the isUpdateChannelsList flag, and failure passes the channel id and the message.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import com.example.hotopentv.interfaces.OpenTVCallback
import org.json.JSONObject

class HotOpenTvProgrammeCallback(val isUpdateChannelsList: Boolean, private val index: Int, private val activity: HotOpenTvActivity, private val channelIdList: ArrayList<*>, private val m3uItemList: List<*>) : OpenTVCallback {
    override fun onSuccess(channelId: String?, data: JSONObject) {
        activity.onGetProgrammesSuccess(channelId, data, isUpdateChannelsList)
    }

    override fun onFailed(channelId: String?, message: String) {
        activity.onGetProgrammesFailed(channelId, message)
    }
}
