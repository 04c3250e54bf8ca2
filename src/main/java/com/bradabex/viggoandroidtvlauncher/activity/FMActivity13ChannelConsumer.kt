/*
 * Plays a channel from a received Channel13Config. The first entry's Link is rewritten and sent to
 * the player view, then the channel's EPG entry is looked up and logged.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.model.channel13.Channel13Config
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import com.bradabex.viggoandroidtvlauncher.view.ViewPlayer
import io.reactivex.functions.Consumer

class FMActivity13ChannelConsumer(val outer: CurrentChannelObserver, val m3u: M3UItem) : Consumer<Channel13Config?> {
    override fun accept(t: Channel13Config?) {
        val s = t!![0]!!.Link.replace("r13", "r13_800");
        outer.activity.findViewById<ViewPlayer>(R.id.player_view)
            .play(s.replace("https", "http"))
        val indexOf = outer.activity.viewModel?.m3uList?.value?.indexOf(m3u)!!
        val titlell = outer.activity.epgCache?.allEPG?.get(m3u.mEpgId)
        Log.d(
            "Mylog",
            "titlell = $titlell"
        )
    }
}
