/*
 * Plays a channel from a received StreamConfig. A fixed host is joined with the first ticket's
 * url, then "&" and its ticket, and sent to the player view. The channel's EPG entry is then
 * looked up and logged.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.model.tv.StreamConfig
import com.bradabex.viggoandroidtvlauncher.model.tv.Ticket
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import com.bradabex.viggoandroidtvlauncher.view.ViewPlayer
import io.reactivex.functions.Consumer

class FMActivityStreamConsumer(val outer: CurrentChannelObserver, val m3u: M3UItem) :
    Consumer<StreamConfig> {

    override fun accept(t: StreamConfig?) {
        outer.activity.findViewById<ViewPlayer>(R.id.player_view)
            .play("http://keshethlslive-i.akamaihd.net" + (t!!.tickets!![0] as Ticket).url + "&" + (t.tickets!![0] as Ticket).ticket)
        val indexOf = outer.activity.viewModel?.m3uList?.value?.indexOf(m3u)!!
        val titlell = outer.activity.epgCache?.allEPG?.get(m3u.mEpgId)
        Log.d(
            "Mylog",
            "titlell = $titlell"
        )
    }
}
