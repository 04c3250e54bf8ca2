/*
 * Reacts to each change of the current channel by starting playback in the player view, or by
 * first fetching a stream config for two special channel IDs. Hot-open items play through VLC and
 * return early. The two special IDs subscribe to an RxJava request whose consumer gets this
 * observer and the item. All other items play directly.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log

import androidx.lifecycle.Observer

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils
import com.bradabex.viggoandroidtvlauncher.view.ViewPlayer

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CurrentChannelObserver(val activity: FMActivity) : Observer<M3UItem> {
    override fun onChanged(m3uItem: M3UItem) {
        // A null isHotOpenTV counts as false, so such items fall through to the channel ID checks.
        if (m3uItem.isHotOpenTV == true) {
            m3uItem.streamURL?.let {
                Log.i("HotOpenTV", "channelId = $it")
                activity.findViewById<ViewPlayer>(R.id.player_view)
                    .playVLC(it)
                val channelNumber = activity.viewModel?.currentChannel?.value?.channelNumber
                val channelName = activity.viewModel?.currentChannel?.value?.channelName
                val logoURL = activity.viewModel?.currentChannel?.value?.logoURL
                val epgTitle = activity.epgCache?.allEPG?.get(activity.viewModel?.currentChannel?.value?.mEpgId)
            }
            // Returns even when streamURL is null, so a hot-open item without a URL plays nothing.
            return
        }
        if (m3uItem.channelID == "12ChannelSpecial") {
            // The request runs on the IO scheduler and its result arrives on the main thread; if
            // getClient returns null, the safe calls skip the request without error.
            BradabexApiClient.getClient(NetUtils.RequestTipe.RX, NetUtils.ConverterTipe.GSON)
                ?.getStreamConfig()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(FMActivityStreamConsumer(this, m3uItem), FMActivityStreamErrorConsumer)
        } else if (m3uItem.channelID == "13ChannelSpecial") {
            BradabexApiClient.getClient(NetUtils.RequestTipe.RX, NetUtils.ConverterTipe.GSON)
                ?.get13ChannelConfig()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribeOn(Schedulers.io())
                ?.subscribe(FMActivity13ChannelConsumer(this, m3uItem), FMActivity13ChannelErrorConsumer)
        } else if (m3uItem != null) {
            // Throws NullPointerException before playback if the view model, its m3u list or the
            // list's value is null.
            activity.viewModel?.m3uList?.value?.indexOf(m3uItem)!!
            // A null streamURL skips playback, but the EPG lookup below is still logged.
            m3uItem.streamURL?.let {
                activity.findViewById<ViewPlayer>(R.id.player_view)
                        .play(it)
            }
            Log.d("Mylog", "titlell = " + activity.epgCache?.allEPG?.get(m3uItem.mEpgId))
        }
    }
}
