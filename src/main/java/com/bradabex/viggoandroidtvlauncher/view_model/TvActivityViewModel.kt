/*
 * Defines the contract for the live-TV screen's view model. Channels, the EPG (as a map and as a
 * paged list), the current programme, the stream string, messages, categories and login state are
 * exposed as LiveData. Methods request a stream for a channel, build an ExoPlayer HTTP data source
 * and optional DRM callback, refresh the current programme, react to each passing minute and
 * filter by category.
 */
package com.bradabex.viggoandroidtvlauncher.view_model

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.bradabex.viggoandroidtvlauncher.model.tv.TvStyle
import com.bradabex.viggoandroidtvlauncher.tv.Channel
import com.bradabex.viggoandroidtvlauncher.tv.EpgItem

abstract class TvActivityViewModel : BaseViewModel() {

    abstract val channelsLiveData: LiveData<List<Channel>>

    abstract val epgLiveData: LiveData<Map<Channel, List<EpgItem>>>

    /**
     * This pairs each channel with its programmes as epgLiveData does, but as a PagedList so items
     * load page by page.
     */
    abstract val epg: LiveData<PagedList<Pair<Channel, List<EpgItem>>>>

    abstract val currentEpgLiveData: LiveData<EpgItem>

    abstract var currentEpgList: List<EpgItem>

    abstract val stream: LiveData<String>

    abstract val messageLiveData: LiveData<String>

    abstract val style: TvStyle

    abstract fun getStream(channel: Channel)

    abstract fun getDataSource()

    /**
     * The nullable return type allows a subclass to supply no DRM callback for a given data source
     * factory.
     */
    abstract fun getDrm(dataSource: HttpDataSource.Factory): MediaDrmCallback?

    abstract fun updateCurrentEpgList(epgList: List<EpgItem>?)

    abstract fun updateCurrentEpg()

    abstract fun notifyMinutePassed()

    /**
     * Takes one pair of the same shape as those in catigories, a category name and a Boolean flag.
     */
    abstract fun filter(category: Pair<String, Boolean>)

    abstract fun isChannelAlreadyPlaying(channelId: String): Boolean

    abstract val catigories: LiveData<List<Pair<String, Boolean>>>

    abstract val logInLiveData: LiveData<Boolean>
}
