/*
 * Observer for a map from channel to its EPG items whose onChanged does nothing, so every map
 * delivered, null included, is discarded.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import androidx.lifecycle.Observer
import com.bradabex.viggoandroidtvlauncher.tv.Channel
import com.bradabex.viggoandroidtvlauncher.tv.EpgItem

object EpgMapObserver: Observer<Map<Channel, List<EpgItem>>> {
    override fun onChanged(t: Map<Channel, List<EpgItem>>?) {

    }
}
