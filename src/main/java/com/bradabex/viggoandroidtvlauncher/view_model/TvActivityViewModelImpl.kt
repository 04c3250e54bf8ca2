/*
 * A view model for a TV screen that looks up a TVProvider by name through Koin and exposes
 * channels, programme guide data, stream URLs and DRM callbacks as LiveData. Construction builds a
 * paged guide list and subscribes to category changes, and each change of selected category
 * rebuilds that list with the matching filter. getStream marks one channel as current and re-keys
 * the guide map so its keys match the updated channel objects, while notifyMinutePassed refreshes
 * the programme running on each channel. onCleared releases the provider and the fetch executor.
 */
package com.bradabex.viggoandroidtvlauncher.view_model

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.bradabex.viggoandroidtvlauncher.model.tv.TvStyle
import com.bradabex.viggoandroidtvlauncher.`object`.AdditionalParams
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.tv.Channel
import com.bradabex.viggoandroidtvlauncher.tv.EpgItem
import com.bradabex.viggoandroidtvlauncher.tv.TVProvider
import java.util.Date
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.qualifier.StringQualifier

internal class TvActivityViewModelImpl(private val tile: Tile?, providerName: String, private val adParams: AdditionalParams?):
    TvActivityViewModel(), KoinComponent {

    /**
     * The lazy holder has no locking, and its first access comes from init through getDataSource,
     * on the constructing thread.
     */
    private val provider: TVProvider by lazy(LazyThreadSafetyMode.NONE) {
        get<TVProvider>(qualifier = StringQualifier(providerName))
    }

    override val style: TvStyle
        get() = provider.getStyle()

    override val channelsLiveData = MutableLiveData<List<Channel>>()
    override val epgLiveData = MutableLiveData<Map<Channel, List<EpgItem>>>()
    override val stream = MutableLiveData<String>()
    override val catigories = MutableLiveData<List<Pair<String, Boolean>>>()
    override val logInLiveData = MutableLiveData<Boolean>()
    private val silentChannels = MutableLiveData<List<Channel>>()
    override val messageLiveData = MutableLiveData<String>()
    override val epg = MutableLiveData<PagedList<Pair<Channel, List<EpgItem>>>>()
    /**
     * The first load asks for 50 items and later loads fetch pages of 10, with placeholders for
     * rows not yet loaded.
     */
    val config: PagedList.Config = PagedList.Config.Builder()
        .setEnablePlaceholders(true)
        .setPageSize(10).setInitialLoadSizeHint(50).build()
    /**
     * A single background thread serves every PagedList built here, so page fetches run one at a
     * time.
     */
    private val fetchExecutor = Executors.newSingleThreadExecutor()
    override var currentEpgList: List<EpgItem> = ArrayList()

    /**
     * A null list keeps the previous list instead of clearing it.
     */
    override fun updateCurrentEpgList(epgList: List<EpgItem>?) {
        if (epgList != null) {
            currentEpgList = epgList
        }
    }
    override val currentEpgLiveData = MutableLiveData<EpgItem>()

    /**
     * This picks the first item whose window strictly contains now: an item from 10:00 to 11:00
     * matches at 10:30 but not at exactly 10:00. If no item matches, the value becomes null.
     */
    override fun updateCurrentEpg() {
        currentEpgLiveData.value = currentEpgList.firstOrNull {
            it.start < System.currentTimeMillis()
                    &&
                    it.end > System.currentTimeMillis()
        }
    }

    private var currentChannelId: String = ""

    init {
        getDataSource()
    }

    override fun isChannelAlreadyPlaying(channelId: String): Boolean {
        return currentChannelId == channelId
    }

    /**
     * tile must be non-null here, and the first paged list is built for the "Movies" category.
     */
    override fun getDataSource() {
        Log.d("HotTvWorker", "getDataSource")
        val dataSource = provider.getEpgDataSource(tile!!.id, "Movies")!!
        catigories.observeForever {

            // Given [("News", false), ("All", true)], current is "All" and gid becomes null, so
            // the list is unfiltered. If nothing is selected, gid is also null.
            val current = it.firstOrNull { it.second }?.first
            // "All" means no category filter
            val gid = current?.let { if (it == "All") null else it }
            Log.e("poijkpiofkpdfk", "Jijodijkfdopjf "+gid)
            val dataSource = provider.getEpgDataSource(tile!!.id, gid)!!
            viewModelScope.launch {
                // The list is built on IO and then assigned on Main, because LiveData.value may
                // only be set on the main thread.
                val list = withContext(Dispatchers.IO) { PagedList.Builder(dataSource, config)
                    .setFetchExecutor(fetchExecutor)
                    .setNotifyExecutor(MainThreadExecutor())
                    .build() }
                withContext(Dispatchers.Main) {
                    epg.value = list
                }
            }
        }

        viewModelScope.launch {
            val list = withContext(Dispatchers.IO) { PagedList.Builder(dataSource, config)
                .setFetchExecutor(fetchExecutor)
                .setNotifyExecutor(MainThreadExecutor())
                .build() }
            withContext(Dispatchers.Main) {
                epg.value = list
            }
            tile?.let {
                // The category flow is collected in its own IO coroutine, so provider.init does
                // not wait for the flow to complete.
                launch(Dispatchers.IO) {
                    // Null and empty tags are dropped, and toSet removes duplicates before each
                    // tag starts out unselected.
                    provider.getCategories(it.id).collect { tags ->
                        catigories.postValue(
                            tags.filter { !it.isNullOrEmpty() }.toSet()
                                .map { Pair(it, false) })
                    }
                }

                provider.init(it, adParams)
            }
        }
    }

    override fun getStream(channel: Channel) {
        Log.e("oksoksoksoks", "KSOKSOKSO "+channel)
        // Selecting the channel that is already current returns early and changes no state.
        if (!channel.isCurrent) viewModelScope.launch {
            stream.postValue(provider.getStreamUrl(channel))
            provider.setCurrentChannel(channel, tile!!)
        }
        else return

        // With A current and B selected, the list becomes A(isCurrent = false) and B(isCurrent =
        // true).
        channelsLiveData.value?.takeIf { it.isNotEmpty() }?.let { list ->
            val res = list.map {
                return@map if (it.isCurrent) it.copy(isCurrent = false)
                else if (it.id == channel.id) it.copy(isCurrent = true)
                else it
            }.toMutableList()

            // Guide keys are replaced by the new channel objects that have the same id. Keys with
            // no match stay as they were.
            val map = epgLiveData.value?.mapKeys {
                res.firstOrNull { ch-> ch.id == it.key.id } ?: it.key
            } ?: HashMap()

            channelsLiveData.postValue(res)
            epgLiveData.postValue(map)
        }

        currentChannelId = channel.id
    }

    override fun notifyMinutePassed() {
        val channels = channelsLiveData.value?.toMutableList()

        // This builds an id-to-programmes lookup so each channel can find its guide entries
        // regardless of which copy of the channel is the key.
        val epgList = epgLiveData.value?.map {
            (it.key.id) to it.value
        }?.toMap() ?: HashMap()

        channelsLiveData.value?.forEachIndexed { index, channel ->

            val newCurrentEpg =  epgList[channel.id]?.firstOrNull {
                // The start is inclusive and the end exclusive. A channel with no running item
                // gets a null programm.
                it.start <= Date().time && it.end > Date().time
            }

            val newChannel = channel.copy(programm = newCurrentEpg)
            channels?.set(index, newChannel)
        }

        channels?.let {
            // The guide map is re-keyed in the same way as in getStream.
            val newMap = epgLiveData.value?.mapKeys {
                channels.firstOrNull { ch -> ch.id == it.key.id } ?: it.key
            } ?: HashMap()

            epgLiveData.postValue(newMap)
            channelsLiveData.postValue(channels)
        }
    }

    override fun getDrm(dataSource: HttpDataSource.Factory): MediaDrmCallback? {
        return provider.getDrm(dataSource)
    }

    override fun filter(category: Pair<String, Boolean>) {
        // Only categories whose name equals the given one become selected, which makes the
        // observer rebuild the paged list.
        catigories.postValue(catigories.value?.map { Pair(it.first, it.first == category.first) } ?: ArrayList())
    }

    override fun onCleared() {
        // The provider is released before the executor is shut down.
        provider.release()
        fetchExecutor.shutdown()
        super.onCleared()
    }

}
