/*
 * Observer for the channel list whose onChanged ignores every update, null included.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import androidx.lifecycle.Observer
import com.bradabex.viggoandroidtvlauncher.tv.Channel

object TvChannelListObserver: Observer<List<Channel>?> {
    override fun onChanged(t: List<Channel>?) {

    }
}
