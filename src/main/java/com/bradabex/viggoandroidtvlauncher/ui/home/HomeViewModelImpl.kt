/*
 * Backs each abstract stream of HomeViewModel with its own private MutableLiveData and returns
 * that holder through an override typed as MutableLiveData. Callers holding the concrete type can
 * therefore set values, while callers holding the base type can only observe.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import androidx.lifecycle.MutableLiveData
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.`object`.News
import com.bradabex.viggoandroidtvlauncher.`object`.WeatherObject
import com.bradabex.viggoandroidtvlauncher.utilities.MapStack

class HomeViewModelImpl: HomeViewModel() {

    /**
     * Each holder starts with no value, so its observers are not called until something is set or
     * posted.
     */
    private val messagesData = MutableLiveData<List<MessageObject>>()
    private val guestNameData = MutableLiveData<String>()
    private val weatherData = MutableLiveData<WeatherObject>()
    private val newsData = MutableLiveData<List<News>>()
    private val screenHistoryData = MutableLiveData<MapStack<Int, Int>>()
    private val configData = MutableLiveData<Config>()

    /**
     * Narrowing the override to MutableLiveData is legal because it is a subtype of the declared
     * LiveData type.
     */
    override val messages: MutableLiveData<List<MessageObject>>
        get() = messagesData

    override val guestName: MutableLiveData<String>
        get() = guestNameData

    override val weather: MutableLiveData<WeatherObject>
        get() = weatherData

    override val news: MutableLiveData<List<News>>
        get() = newsData

    override val screenHistory: MutableLiveData<MapStack<Int, Int>>
        get() = screenHistoryData

    override val config: MutableLiveData<Config>
        get() = configData
}
