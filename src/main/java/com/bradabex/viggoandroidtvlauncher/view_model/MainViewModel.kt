/*
 * Declares the contract for a main-screen view model, with no bodies here. It exposes news,
 * weather, config, guest name, messages and screen history as read-only LiveData, plus fetch
 * methods whose behaviour each subclass defines.
 */
package com.bradabex.viggoandroidtvlauncher.view_model

import androidx.lifecycle.LiveData
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.`object`.News
import com.bradabex.viggoandroidtvlauncher.`object`.WeatherObject
import com.bradabex.viggoandroidtvlauncher.utilities.MapStack
import ralvevio.tkachuk.goodsviewer.utils.SingleLiveEvent

abstract class MainViewModel : BaseViewModel() {

    abstract val news: LiveData<List<News>>

    abstract val weather: LiveData<WeatherObject>

    abstract val config: LiveData<Config>

    abstract val guestName: LiveData<String>

    abstract val messages: LiveData<List<MessageObject>>

    /**
     * Both keys and values are non-null Int here, unlike MyViewModel's screenHistory, whose values
     * are nullable Int.
     */
    abstract val screenHistory: LiveData<MapStack<Int, Int>>

    /**
     * Declared as var, so a subclass may replace the event object itself, not only fire it.
     */
    abstract var onProceed: SingleLiveEvent<Unit>

    abstract fun setMessages(messages: List<MessageObject>)

    abstract fun getScreens()

    abstract fun getMessages_2()

    abstract fun getGuest()

    abstract fun getNews_2()

    abstract fun getWeather_2()

    abstract fun getForecast()

}
