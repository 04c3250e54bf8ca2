/*
 * Holds one process-wide set of LiveData values for news, weather, forecast, message settings,
 * configuration, app blacklist, guest name, reload and language flags and messages, so any screen
 * can observe or post to the same holders. Apart from messagesList and isLanguageChanged, the
 * holders start with no value, so observers get nothing until some code sets one.
 */
package com.bradabex.viggoandroidtvlauncher.manager

import androidx.lifecycle.MutableLiveData

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.model.apps_blacklist.AppBlacklist
import com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model.NetflixReminderModel
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.Forecast
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.MessageConfiguration
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.`object`.News
import com.bradabex.viggoandroidtvlauncher.`object`.WeatherObject
import com.bradabex.viggoandroidtvlauncher.utilities.GuestUtils

object DataManager {
    var news = MutableLiveData<List<News>>()
    var weather = MutableLiveData<WeatherObject>()
    var forecast = MutableLiveData<Forecast>()
    var messageConfiguration = MutableLiveData<MessageConfiguration>()
    var config = MutableLiveData<Config>()
    var blacklist = MutableLiveData<AppBlacklist>()
    var guestName = MutableLiveData<String>()
    var isNeedToReloadConfig = MutableLiveData<Boolean>()
    var newMessages = MutableLiveData<List<MessageObject>>()
    var netflixReminder = MutableLiveData<NetflixReminderModel>()
    var isLanguageChanged = MutableLiveData<Boolean>(false)

    /**
     * Always assigned in init, even when no reservation id is found, so reading it never throws;
     * in that case it just stays without a value.
     */
    lateinit var messagesList: MutableLiveData<List<MessageObject>>

    init {
        MutableLiveData<List<MessageObject>>().apply {
            val application = TViiiiApplication.INSTANCE()
            val guestInfo = GuestUtils.getGuestsInformation(application.applicationContext)
            // Only the first guest's reservation id is used; the private messages are posted, so
            // observers receive them later on the main thread.
            guestInfo?.get(0)?.guestReservationId?.let { guestReservationID ->
                postValue(
                    application.dataLayer?.getAllPrivateMessages(
                        guestReservationID
                    )
                )
            }
            messagesList = this
        }
    }
}
