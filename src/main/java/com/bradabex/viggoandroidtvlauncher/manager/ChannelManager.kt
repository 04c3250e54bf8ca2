/*
 * A process-wide singleton holding observable channel state: parsed M3U playlist heads and item
 * lists, the current channel and service, filtered channel sets and the EPG cache. It is shared by
 * any code that reads or assigns these fields. Every field is a var, so replacing a LiveData
 * instance leaves existing observers attached to the old one.
 */
package com.bradabex.viggoandroidtvlauncher.manager

import androidx.lifecycle.MutableLiveData
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgCache
import com.bradabex.viggoandroidtvlauncher.model.nagra_epg.NagraEpg
import com.bradabex.viggoandroidtvlauncher.model.nagra_epg.Service
import com.bradabex.viggoandroidtvlauncher.parse.M3UHead
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import ralvevio.tkachuk.goodsviewer.utils.SingleLiveEvent
import java.util.ArrayList

object ChannelManager {
    var epgOnLayout = SingleLiveEvent<Boolean>().apply {
        postValue(false)
    }
    var m3UHead: MutableLiveData<M3UHead> =  MutableLiveData()
    var m3UHeadHot: MutableLiveData<M3UHead> =  MutableLiveData()
    var m3uList: MutableLiveData<List<M3UItem>> =  MutableLiveData()
    var m3uListHot: MutableLiveData<List<M3UItem>> =  MutableLiveData()
    /**
     * postValue delivers on the main thread later, so right after startup these fields can still
     * read null before their initial values arrive.
     */
    var m3uListHotFiltered: MutableLiveData<List<M3UItem>> =  MutableLiveData<List<M3UItem>>().apply {
        postValue(arrayListOf())
    }
    var m3uListFM: MutableLiveData<List<M3UItem>> =  MutableLiveData<List<M3UItem>>().apply {
        postValue(arrayListOf())
    }
    var currentService: MutableLiveData<Service> = MutableLiveData()
    var currentChannel: MutableLiveData<M3UItem> = MutableLiveData()
    var filteredChannels: MutableLiveData<List<M3UItem>> = MutableLiveData()
    var filteredNagraChannels: MutableLiveData<NagraEpg> = MutableLiveData()
    /**
     * This is a plain list, not LiveData, so changes here notify no observers.
     */
    var channelNameList: ArrayList<String> =  arrayListOf()
    var homeID: String? = null
    var mpName: String? = null

    var epgCache: MutableLiveData<EpgCache> =  MutableLiveData<EpgCache>().apply {

        postValue(EpgCache(mutableMapOf()))
    }

}
