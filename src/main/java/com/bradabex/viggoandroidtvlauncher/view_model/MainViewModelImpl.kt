/*
 * Loads the launcher's home-screen data and publishes it through LiveData: tile configuration
 * scaled to the screen width, news, messages, guest name, weather and a cached five-day forecast.
 * Most of these LiveData objects are DataManager's shared instances, so whatever is posted here
 * reaches every observer of DataManager. Each loader cancels its previous job before it launches a
 * new coroutine in viewModelScope. getScreens also starts WorkManager workers for tiles that need
 * background content. getForecast reads a forecast file, refetches it when it is more than a day
 * old, translates the city name to the stored locale, and writes the file back when its content
 * changed.
 */
package com.bradabex.viggoandroidtvlauncher.view_model

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.importer.WeatherImporter
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.Forecast
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiInterface
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.`object`.News
import com.bradabex.viggoandroidtvlauncher.`object`.WeatherObject
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.MapStack
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils
import com.bradabex.viggoandroidtvlauncher.utilities.TileUtils
import com.bradabex.viggoandroidtvlauncher.work.HotTvWorker
import com.bradabex.viggoandroidtvlauncher.work.LoadEpgWorker
import com.bradabex.viggoandroidtvlauncher.work.BradabexTvWorker
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ralvevio.tkachuk.goodsviewer.utils.SingleLiveEvent

class MainViewModelImpl(
    private val context: Context
) : MainViewModel() {
    /**
     * Set only through setMessages; getMessages_2 posts to DataManager.messageConfiguration
     * instead.
     */
    override val messages = MutableLiveData<List<MessageObject>>()
    /**
     * These three are DataManager's own LiveData objects, not copies, so posting to them here
     * updates every screen that observes DataManager.
     */
    override val guestName = DataManager.guestName
    override val weather = DataManager.weather
    override val news = DataManager.news
    // The screens' own history, so that the home screen's observer sees the screen shown.
    @Suppress("UNCHECKED_CAST") override val screenHistory = ScreensManager.screenHistory as MutableLiveData<MapStack<Int, Int>>
    /**
     * Owned by this view model and posted only after DataManager.config has been set and the tile
     * workers have been started.
     */
    override val config = MutableLiveData<Config>()
    override var onProceed: SingleLiveEvent<Unit> = SingleLiveEvent()

    /**
     * Each job holds the running coroutine of one loader so that the next call can cancel it; all
     * are null until their loader is first called.
     */
    var configJob: Job? = null
    var newsJob: Job? = null
    var messageJob: Job? = null
    var guestJob: Job? = null
    var weatherJob: Job? = null
    var forecastJob: Job? = null

    override fun getScreens() {
        try {
            configJob?.cancel()
            configJob = viewModelScope.launch {
                // Calls made less than 300 ms apart cancel the waiting job before it reads the
                // file, so only the last call in a burst loads the configuration.
                delay(300L)

                var configurationObject: Config = JsonOperator.readConfigFromFile(context)

                val screenWidth = TileUtils.getScreenWidth(context.applicationContext)

                // The row holds six tiles, with padding on both sides of each (12 paddings), plus
                // 18 and 80 fixed pixels. For example, width 200 and padding 10 give 1200 + 120 +
                // 98 = 1418, and on a 1920-pixel screen the scale is about 1.354.
                val totalWidth = configurationObject.tileWidth * 6 + configurationObject.tilePadding * 12 + 18 + 80

                // Scale the tiles so that a row of six tiles with their padding fits the screen width
                var scale = screenWidth.toDouble() / totalWidth.toDouble()
                // The scale is zero only when the screen width is reported as 0; falling back to
                // 1.0 keeps the tiles at their configured size instead of collapsing them to zero.
                if (scale == 0.0) {
                    scale = 1.0
                }

                // Height and width use the same factor, so the tile's aspect ratio is kept; toInt
                // truncates, so 200 × 1.354 becomes 270. Padding is not scaled.
                configurationObject.tileHeight = (configurationObject.tileHeight * scale).toInt()
                configurationObject.tileWidth = (configurationObject.tileWidth * scale).toInt()

                TViiiiApplication.setScale(scale)

                // LiveData.setValue must run on the main thread, which is why the configuration is
                // published inside this block.
                withContext(Dispatchers.Main) {

                    DataManager.config.setValue(configurationObject)
                    // A configuration without tiles starts no workers but is still posted below.
                    configurationObject.tiles?.values?.forEach { tile ->
                        /**
                         * Start the workers that refresh the content of preview tiles.
                         */
                        /**
                         * IPTV
                         */
                        if (tile.action.actionType == Action.ActionType.IPTV_PREVIEW) {
                            // Each worker start has its own try, so a failure for one tile does
                            // not stop workers for the other tiles.
                            try {
                                val workManager = WorkManager.getInstance(context)
                                BradabexTvWorker.startNow(workManager, tile)
                                Log.d("HotTvWorker", "MainViewModel: tile?.id = " + tile.id)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                        /**
                         * OTT service provider
                         */
                        if (tile.action.actionType == Action.ActionType.OTT_SERVICE_PROVIDER) {
                            try {
                                val workManager = WorkManager.getInstance(context)
                                HotTvWorker.startNow(workManager, tile)
                                Log.d("HotTvWorker", "MainViewModel: tile?.id = " + tile.id)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                        /**
                         * OTT radio: LoadEpgWorker loads the stations of a GO_TO_FM_SCREEN tile
                         */
                        if (tile.action.actionType == Action.ActionType.GO_TO_FM_SCREEN) {
                            try {
                                LoadEpgWorker.startNow(WorkManager.getInstance(context), tile)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }

                    // postValue delivers on a later main-thread pass, after DataManager.config
                    // already holds the same object.
                    config.postValue(configurationObject)
                }
            }
        } catch (e: Exception) {
            e.message
            e.printStackTrace()
        }
    }

    override fun setMessages(messages: List<MessageObject>) {
        // Assigning value directly requires the caller to be on the main thread.
        this.messages.value = messages
    }

    override fun getNews_2() {
        newsJob?.cancel()
        newsJob = viewModelScope.launch {
            news.postValue(JsonOperator.readNewsConfigurationFile(context))
        }
    }

    override fun getMessages_2() {
        messageJob?.cancel()
        messageJob = viewModelScope.launch {
            val messages = JsonOperator.readFromMessageConfigurationFile(context)
            DataManager.messageConfiguration.postValue(messages)
        }
    }

    override fun getGuest() {
        guestJob?.cancel()
        guestJob = viewModelScope.launch {
            try {
                // When no reservation info is stored, nothing is posted and the previous guest
                // name stays.
                Preferences.getKeyReservationInfo(context)?.let {
                    val guests = JsonOperator.parseGuestsInfo(it)
                    // Only the first guest's name is shown; an empty list throws here, the
                    // exception is caught below, and nothing is posted.
                    DataManager.guestName.postValue(guests?.get(0)?.guestName)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun getWeather_2() {
        weatherJob?.cancel()
        weatherJob = viewModelScope.launch {
            val weatherImporter = WeatherImporter()
            weather.postValue(weatherImporter.importWeather(context))
        }
    }

    override fun getForecast() {
        forecastJob?.cancel()
        forecastJob = viewModelScope.launch {
            // With UPPER_CAMEL_CASE, a field such as cityName maps to the JSON key CityName; the
            // same Gson is used to save, so the written file keeps the naming it was read with.
            val gson = GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .create()

            val preferencesBaseDir: String? =
                Preferences.getKeyBaseDir(context)
            val preferencesLocale: String = Preferences.getKeyLocale(context)!!

            try {
                var forecast: Forecast

                // The base directory is joined by plain concatenation, so it has to end with a
                // path separator.
                forecast = JsonReader(FileReader(File(preferencesBaseDir + "xmls/forecast.json"))).use { reader ->
                    gson.fromJson<Forecast>(reader, Forecast::class.java)
                }
                val dateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault())
                // The age of the cache is taken from the first forecast entry; an empty list
                // throws, is caught below, and nothing is posted.
                val parsedDate: Date = dateFormat.parse(forecast.forecast[0].dateTime)
                val currentDate: Date = Date()
                val difference = currentDate.time - parsedDate.time
                // 86400000 ms is 24 hours: an entry dated 25 hours ago gives 90,000,000, which is
                // more than the limit, so the forecast is fetched again.
                var isOld = difference > 86400000

                if (isOld) {
                    val bradabexApiClient: BradabexApiInterface = BradabexApiClient.getClient(
                        NetUtils.RequestTipe.SIMPLE,
                        NetUtils.ConverterTipe.GSON
                    )!!
                    // The fetched forecast fully replaces the cached one and is requested by the
                    // device's Wi-Fi MAC.
                    forecast = bradabexApiClient.getForecastSuspend(
                        Preferences.getKeyWifiMac(context)!!,
                        "json"
                    )
                }
                // A locale mismatch always causes a save, because the city name changed. When the
                // locale matches, the file is saved only if it was refetched. Example: a cache
                // marked "en" with preferences "de" is translated and saved as "de", and the next
                // call with a fresh file skips the write.
                var needToSave = true
                val lcn = forecast.cityNameLocale
                if (lcn == null || lcn != preferencesLocale) {
                    val translatedCityName: String = MultilangUtils.translateForecastCityName(
                        forecast.cityName,
                        preferencesLocale
                    )
                    // The translated name goes into a new Forecast built from the other fields;
                    // cityNameLocale is not passed to the constructor, so it is set afterwards.
                    val copyForecast = Forecast(
                        translatedCityName,
                        forecast.condition,
                        forecast.forecast,
                        forecast.highC,
                        forecast.highF,
                        forecast.iconUrl,
                        forecast.lowC,
                        forecast.lowF
                    )

                    // Remember the locale the city name was translated to
                    copyForecast.cityNameLocale = preferencesLocale

                    forecast = copyForecast
                } else {
                    needToSave = isOld
                }

                // The forecast is published before it is saved, so observers do not wait for the
                // file write.
                DataManager.forecast.postValue(forecast)

                if (needToSave) {
                    val forecastJson = gson.toJson(forecast)
                    saveForecastToFile(preferencesBaseDir, forecastJson)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun saveForecastToFile(preferencesBaseDir: String?, forecastJson: String) {
        try {
            // The whole file is overwritten with the new JSON, at the same path that getForecast
            // reads.
            val fOut = FileOutputStream(File(preferencesBaseDir + "xmls/forecast.json"))
            fOut.write(forecastJson.toByteArray())
            fOut.close()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
