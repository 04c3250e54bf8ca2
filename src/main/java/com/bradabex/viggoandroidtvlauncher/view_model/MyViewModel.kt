/*
 * Hands the UI the LiveData and channel state kept in the DataManager, ScreensManager and
 * ChannelManager objects, so every MyViewModel instance starts out observing the same shared
 * instances rather than owning its own. Plain values such as homeID, mpName and channelNameList
 * are copied once at construction and written back to ChannelManager through custom setters.
 * isLoading is the only state this class creates for itself.
 */
package com.bradabex.viggoandroidtvlauncher.view_model

import androidx.lifecycle.MutableLiveData
import com.bradabex.viggoandroidtvlauncher.manager.ChannelManager
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.model.apps_blacklist.AppBlacklist
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgCache
import com.bradabex.viggoandroidtvlauncher.model.nagra_epg.Service
import com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model.NetflixReminderModel
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.Forecast
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.MessageConfiguration
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.`object`.News
import com.bradabex.viggoandroidtvlauncher.`object`.WeatherObject
import com.bradabex.viggoandroidtvlauncher.parse.M3UHead
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import com.bradabex.viggoandroidtvlauncher.utilities.MapStack
import ralvevio.tkachuk.goodsviewer.utils.SingleLiveEvent

class MyViewModel : BaseViewModel() {

    /**
     * These are Kotlin objects referenced by name, and each property below copies one of their
     * references during construction.
     */
    private val dataManager = DataManager
    private val screenManager = ScreensManager
    private val channelManager = ChannelManager

    /**
     * Each LiveData property starts as the manager's own instance, so a value set through it
     * reaches every observer of that manager. Reassigning the var only swaps this view model's
     * reference and leaves the manager untouched.
     */
    var news: MutableLiveData<List<News>> = dataManager.news

    var weather: MutableLiveData<WeatherObject> = dataManager.weather

    var config: MutableLiveData<Config> = dataManager.config

    var messageConfiguration: MutableLiveData<MessageConfiguration> =
        dataManager.messageConfiguration

    var blacklist: MutableLiveData<AppBlacklist> = dataManager.blacklist

    var guestName: MutableLiveData<String> = dataManager.guestName

    var forecast: MutableLiveData<Forecast> = dataManager.forecast

    var messages: MutableLiveData<List<MessageObject>> = dataManager.newMessages

    /**
     * The values are nullable Int, unlike the MapStack<Int, Int> declared in MainViewModel.
     */
    var screenHistory: MutableLiveData<MapStack<Int, Int?>> = screenManager.screenHistory

    /** Tv Activity Data Manager **/
    var m3uList: MutableLiveData<List<M3UItem>> = channelManager.m3uList

    var m3uListHot: MutableLiveData<List<M3UItem>> = channelManager.m3uListHot

    var m3uListHotFiltered: MutableLiveData<List<M3UItem>> = channelManager.m3uListHotFiltered

    var m3uListFM: MutableLiveData<List<M3UItem>> = channelManager.m3uListFM

    var m3uHead: MutableLiveData<M3UHead> = channelManager.m3UHead

    var currentChannel: MutableLiveData<M3UItem> = channelManager.currentChannel

    var currentNagraChannel: MutableLiveData<Service> = channelManager.currentService

    var isLanguageChanged: MutableLiveData<Boolean> = dataManager.isLanguageChanged

    var messagesList: MutableLiveData<List<MessageObject>> = dataManager.messagesList

    var netflixReminder: MutableLiveData<NetflixReminderModel> = dataManager.netflixReminder

    var epgOnLayout: SingleLiveEvent<Boolean> = channelManager.epgOnLayout

    var filteredChannels: MutableLiveData<List<M3UItem>> = channelManager.filteredChannels

    /**
     * This is a write-through setter: the value goes to ChannelManager first, then to the backing
     * field. Reads return only the field, so a change made directly on ChannelManager after
     * construction is not seen here.
     */
    var homeID: String? = channelManager.homeID
        set(value) {
            channelManager.homeID = value
            field = value
        }

    var mpName: String? = channelManager.mpName
        set(value) {
            channelManager.mpName = value
            field = value
        }

    /**
     * Assigning a new list writes through as homeID does. In-place changes need no setter while
     * both sides still hold the same ArrayList reference.
     */
    var channelNameList: ArrayList<String> = channelManager.channelNameList
        set(value) {
            channelManager.channelNameList = value
            field = value
        }

    var epgCache:MutableLiveData<EpgCache> = channelManager.epgCache


    /**
     * Set inside apply at creation, so the first value an observer receives is false rather than
     * unset.
     */
    val isLoading = MutableLiveData<Boolean>().apply { value = false }
}
