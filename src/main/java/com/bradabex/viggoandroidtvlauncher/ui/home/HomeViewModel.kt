/*
 * Declares the read-only LiveData streams that the home screen observes: messages, guest name,
 * weather, news, screen history and config; a subclass supplies the backing sources.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import androidx.lifecycle.LiveData
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.`object`.News
import com.bradabex.viggoandroidtvlauncher.`object`.WeatherObject
import com.bradabex.viggoandroidtvlauncher.utilities.MapStack
import com.bradabex.viggoandroidtvlauncher.view_model.BaseViewModel

/**
 * Exposes plain LiveData, so code holding only this type can observe the streams but cannot post
 * to them.
 */
abstract class HomeViewModel: BaseViewModel() {
    abstract val messages: LiveData<List<MessageObject>>
    abstract val guestName: LiveData<String>
    abstract val weather: LiveData<WeatherObject>
    abstract val news: LiveData<List<News>>
    abstract val screenHistory: LiveData<MapStack<Int, Int>>
    abstract val config: LiveData<Config>
}
