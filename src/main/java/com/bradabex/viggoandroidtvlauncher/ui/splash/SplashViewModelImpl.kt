/*
 * Reads the config from file, scales its tile sizes to the screen width, sets the app scale and
 * publishes the config on the main thread.
 */
package com.bradabex.viggoandroidtvlauncher.ui.splash

import android.content.Context

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator
import com.bradabex.viggoandroidtvlauncher.utilities.TileUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SplashViewModelImpl (private val context: Context) : SplashViewModel() {
    override suspend fun getScreens() {
        val config = JsonOperator.readConfigFromFile(context)
        // The denominator is the design width: 12 paddings, 6 tiles and 98 pixels. For example,
        // padding 7 and width 183 give 84+1098+98=1280, so a 1920 screen scales by 1.5 and
        // tileWidth becomes 274.
        var alteredScale = TileUtils.getScreenWidth(context.applicationContext).toDouble() / ((config.tilePadding * 12) + (config.tileWidth * 6) + 18 + 80)
        // A screen width of 0 would give a scale of 0, so 1.0 is used instead.
        if (alteredScale == 0.0) {
            alteredScale = 1.0
        }
        config.tileHeight = (config.tileHeight * alteredScale).toInt()
        config.tileWidth = (config.tileWidth * alteredScale).toInt()
        TViiiiApplication.setScale(alteredScale)
        // Setting LiveData.value is allowed only on the main thread.
        withContext(Dispatchers.Main){
            DataManager.config.value = config
            config?.tiles?.values?.forEach { }
        }
    }
}
