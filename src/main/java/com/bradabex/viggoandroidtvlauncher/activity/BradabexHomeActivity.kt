/*
 * Runs the launcher's home screen. On resume it checks registration, storage permission and the
 * accessibility service, then, 300 ms later, starts loadConfig in the view model's scope.
 * loadConfig reads the screens configuration from storage, scales tile sizes to the screen width,
 * publishes the result to DataManager and routes to one of two screen activities by template type;
 * on failure it reports the error and posts a bundled fallback configuration. The other loaders
 * post guest, news, message, weather and forecast data into DataManager. Delayed runnables are
 * removed in onPause, the receiver is unregistered there, and the coroutine jobs are cancelled in
 * onStop.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.viewModelScope
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.stream.JsonReader
import com.victor.loading.rotate.RotateLoading
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.importer.WeatherImporter
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.Forecast
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.receiver.NetflixReminderReceiver
import com.bradabex.viggoandroidtvlauncher.service.BradabexAccessibilityService
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils
import com.bradabex.viggoandroidtvlauncher.utilities.ReportUtils
import com.bradabex.viggoandroidtvlauncher.utilities.TileUtils
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BradabexHomeActivity : BaseActivity<MyViewModel>() {

    companion object {
        internal val TAG = BradabexHomeActivity::class.java!!.getSimpleName()
        private val UNDERSCORE = "_"
    }
    private var currentChannel: String = ""
    private var nextChannel: String = ""
    /**
     * configJob is assigned by the onResume runnable; all six job handles are cancelled together
     * in onStop.
     */
    var configJob: Job? = null
    var guestJob: Job? = null
    var weatherJob: Job? = null
    var newsJob: Job? = null
    var forecastJob: Job? = null
    var messageJob: Job? = null
    var chNumber = 0
    /**
     * Created when the activity is constructed, which is on the main thread, so every delayed
     * runnable posted here runs on the main thread.
     */
    val handler = Handler()

    /**
     * Kept so each new broadcast dismisses the previous reminder dialog before showing another,
     * leaving at most one on screen.
     */
    var netflixReminderAlertDialog: AlertDialog? = null
    /**
     * Dismissed at the start of every onResume so repeated resumes do not stack accessibility
     * prompts.
     */
    var acceessibilityDialog: AlertDialog? = null
    /**
     * Registered in onResume and unregistered in onPause, so the reminder dialog can appear only
     * while this activity is in the foreground.
     */
    private val broadcastReceiverNetflix = object : NetflixReminderReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("ReceiverNetflix", "onreceive")
            try {
                netflixReminderAlertDialog?.dismiss()

                // The safe-call chain yields a null message or title when any part of the reminder
                // data is missing, instead of throwing.
                val dialog =
                    AlertDialog.Builder(
                        this@BradabexHomeActivity, R.style.AlertDialogCustom1
                    )
                        .setMessage(DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.language?.getLocalizedText(context))
                        .setTitle(
                            DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.title)
                        .setPositiveButton(
                            resources.getString(R.string.ok)
                        ) { dialog, _ ->
                            dialog!!.dismiss()
                            // OK cancels the application-wide alarm and clears the reminder
                            // preference, so the reminder is not scheduled to fire again.
                            TViiiiApplication.INSTANCE().alarmIntent.cancel()
                            if (context != null) Preferences.setIsNeedNetflixReminder(context, false)
                        }
                        .create()

                // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26 on; older versions use
                // TYPE_SYSTEM_ALERT. If the window type is refused, show() throws, and the catch
                // below absorbs it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                } else {
                    dialog.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                }
                dialog.show()
                netflixReminderAlertDialog = dialog
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // super runs even when building or showing the dialog failed.
            super.onReceive(context, intent)
        }
    }


    /**
     * Pairs each storage check outcome with the error code that the dialogs display;
     * SYSTEM_IS_FINE uses 100 and the others take their codes from Settings.
     */
    enum class BradabexMediaStatus private constructor(internal var errorCode: Int) {
        SYSTEM_IS_FINE(100), INTERNAL_STORAGE_UNMOUNTED(Settings.EXCEPTION_CODE_INTERNAL_STORAGE_UNMOUNTED), BASEDIR_NOT_EXISTS(
            Settings.EXCEPTION_CODE_BASEDIR_NOT_EXISTS
        ),
        CONFIGURATION_NOT_EXIST(Settings.EXCEPTION_CODE_SCREENS_JSON_NOT_EXIST), NO_BASEDIR_DEFINED(
            Settings.EXCEPTION_CODE_NO_BASEDIR_DEFINED
        )
    }

    private val goToFirst = Runnable {
        goToFirstScreen()
    }

    /**
     * Posted 300 ms after onRestart; it reloads everything only when the update-config flag is
     * set.
     */
    private val onRestart = Runnable {
        if (Preferences.getUpdateConfig(this@BradabexHomeActivity)) {
            Log.d(TAG, "Preferences.getUpdateConfig(this) == true")
            handleRestart()
        }
    }
    /**
     * Posted 300 ms after onResume, or by the accessibility dialog's negative button. If viewModel
     * is null, the safe calls skip the launch, so configJob stays null and nothing loads.
     */
    internal var onResume: Runnable = Runnable {
        configJob = viewModel?.viewModelScope?.launch {
            loadConfig(this@BradabexHomeActivity)
        }
    }

    /**
     * Checks in this order: a base directory preference is set, external storage is mounted, the
     * directory exists, then screens.json exists under it. The first failing check decides the
     * status. The base directory preference must not be null, or !! throws.
     */
    private fun isMediaMounted(): BradabexMediaStatus {
        val baseDir = Preferences.getKeyBaseDir(this)!!
        Log.d(TAG, "baseDir = $baseDir")
        val baseDirIsEmpty = baseDir.isEmpty()
        val dir = File(baseDir)
        if (!baseDirIsEmpty) {
            if (isSdcardMounted()) {
                if (dir.exists()) {
                    Log.d(TAG, "baseDir readable : " + dir.canRead())
                    Log.d(TAG, "baseDir writable : " + dir.canWrite())
                    Log.d(TAG, "baseDir executable : " + dir.canExecute())
                    // Plain concatenation, so the stored base directory must end with a separator:
                    // "/sdcard/x/" gives "/sdcard/x/xmls/screens.json".
                    val jsonFile = File(baseDir + "xmls/screens.json")
                    return if (jsonFile.exists()) {
                        BradabexMediaStatus.SYSTEM_IS_FINE
                    } else {
                        BradabexMediaStatus.CONFIGURATION_NOT_EXIST
                    }
                } else {
                    Log.d(TAG, baseDir + " does not exist.")
                    return BradabexMediaStatus.BASEDIR_NOT_EXISTS
                }
            } else {
                Log.d(TAG, "/mnt/sdcard is not mounted.")
                return BradabexMediaStatus.INTERNAL_STORAGE_UNMOUNTED
            }
        } else {
            return BradabexMediaStatus.NO_BASEDIR_DEFINED
        }
    }

    /**
     * Only MEDIA_MOUNTED counts as mounted; read-only or any other state returns false.
     */
    private fun isSdcardMounted(): Boolean {
        val state = Environment.getExternalStorageState()
        Log.d(TAG, "Storage state is $state")
        return Environment.MEDIA_MOUNTED == state
    }

    /**
     * Cancelling here stops the loaders at their next suspension point, so they do not keep
     * publishing after the activity leaves the screen.
     */
    override fun onStop() {
        guestJob?.cancel()
        configJob?.cancel()
        forecastJob?.cancel()
        newsJob?.cancel()
        weatherJob?.cancel()
        messageJob?.cancel()
        super.onStop()
    }

    /**
     * Uses screen width divided by 1280 as the global scale. For example, 1920 gives 1.5 and 1280
     * gives 1.0.
     */
    internal fun setScaleIfNoJson() {
        Log.d(TAG, "setScaleIfNoJson()")
        val scW = TileUtils.getScreenWidth(applicationContext)
        Log.d(TAG, "ScreenW = $scW")
        TViiiiApplication.setScale(scW / 1280.toDouble())
    }

    /**
     * Clears app data and the update flag before calling onCreate again on this same instance,
     * which re-inflates the layout and restarts the spinner. Clearing the flag first keeps a later
     * onNewIntent or onRestart from restarting again.
     */
    private fun handleRestart() {
        Log.d(TAG, "start handleRestart()")
        TViiiiApplication.INSTANCE().resetData()
        Preferences.setUpdateConfig(this, false)
        onCreate(null)
        Log.d(TAG, "end handleRestart()")
    }

    /**
     * Requires a config containing a screen under DEFAULT_HOME_SCREEN_ID; otherwise it shows an
     * error dialog. Template type 2 opens the scroll activity with NEW_TASK|CLEAR_TASK, which
     * replaces the whole task. Any other type opens the tiles activity with CLEAR_TOP. Both pass
     * the screen id as a string and reset lastEmbeddedTile to -1.
     */
    internal fun goToFirstScreen() {
        findViewById<RotateLoading>(R.id.rotateloading).stop()
        val config = DataManager.config.value
        if (config == null || config.screens == null || config.screens[Settings.DEFAULT_HOME_SCREEN_ID] == null) {
            Log.d(TAG, "goToFirstScreen first if")
            showAlertDialog(
                null, "Please contact your administrator,\nError code : "
                        + Settings.EXCEPTION_CODE_NO_MAIN_SCREEN_DEFINED
            )
        } else {
            Log.i(TAG, "tvTemplateType = " + config.tvTemplateType)
            if (config.tvTemplateType == 2) {
                Log.d(TAG, "goToFirstScreen if")
                TViiiiApplication.INSTANCE().lastEmbeddedTile = -1
                val intent = Intent(this, BradabexScrollMainActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("screenId", Settings.DEFAULT_HOME_SCREEN_ID.toString())
                startActivity(intent)

            } else {
                Log.d(TAG, "goToFirstScreen else")
                TViiiiApplication.INSTANCE().lastEmbeddedTile = -1
                val intent = Intent(this, BradabexTilesActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("screenId", Settings.DEFAULT_HOME_SCREEN_ID.toString())
                startActivity(intent)

            }

        }
    }

    /**
     * The dialog is not cancelable, so only the OK button closes it, and OK always opens the
     * registration activity whatever the message was. A null or empty title is left off.
     */
    private fun showAlertDialog(title: String?, msg: String) {

        val builder = AlertDialog.Builder(this, R.style.AlertDialogCustom1)
        builder.setCancelable(false)
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        builder.setMessage(msg)
        builder.setNeutralButton("OK") { _, _ ->
            val intent =
                Intent(this@BradabexHomeActivity, BradabexRegistrationToBackendActivity::class.java)
            startActivity(intent)
        }

        // show() can throw when the window cannot be attached; the failure is only logged.
        try {
            builder.show()
        } catch (e: Exception) {
            Log.e("MYEXCEPTIONS", "BradabexHomeActivity.showAlertDialog: " + e.message)
        }

    }

    /**
     * Deferred by 300 ms; if the activity pauses first, onPause removes the pending runnable.
     */
    override fun onRestart() {
        Log.d(TAG, "onRestart ")
        handler.postDelayed(onRestart, 300)
        super.onRestart()
    }

    /**
     * When an update is pending, the activity rebuilds itself and skips super, so the new intent
     * is otherwise ignored.
     */
    override fun onNewIntent(intent: Intent) {
        if (Preferences.getUpdateConfig(this@BradabexHomeActivity)) {
            handleRestart()
            return
        }
        super.onNewIntent(intent)
    }

    /**
     * The layout is inflated, the spinner started and the view model assigned before
     * super.onCreate runs. The permission request is asynchronous, and its result is not handled
     * in this class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        Log.d(TAG, "onCreate ")
        setContentView(R.layout.activity_home)
        findViewById<RotateLoading>(R.id.rotateloading).start()

        (applicationContext as TViiiiApplication).lastEmbeddedTile = -1

        viewModel = ViewModelProviders.of(this).get(MyViewModel::class.java)

        if (!hasPermissions(this, *PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL)
        }

        super.onCreate(savedInstanceState)

        Log.d(TAG, "before Fabric.with(this, new Crashlytics());")


        Log.d(TAG, "after Fabric.with(this, new Crashlytics());")

    }


    /**
     * Order of work on resume: start the spinner, register the reminder receiver, handle a missing
     * registration, request permission, then either prompt for accessibility or post the delayed
     * config load.
     */
    override fun onResume() {
        findViewById<RotateLoading>(R.id.rotateloading).start()
        registerReceiver(
            broadcastReceiverNetflix,
            IntentFilter("com.bradabex.viggoandroidtvlauncher.NETFLIX_REMINDER_BROADCAST")
        )
        val regId = Preferences.getKeyRegid(this)
        // With no registration id, the whole base directory is deleted before registration starts.
        // The config load below is still posted unless the accessibility dialog appears.
        if (regId.isNullOrEmpty()) {
            Log.d(TAG, "onResume Preferences.getKeyRegid(this).isNullOrEmpty()")
            val file = File(Preferences.getKeyBaseDir(this))

            if (file.exists()) {
                file.deleteRecursively()
            }
            Bradabex.startRegisterActivity(this)
        }
        if (!hasPermissions(this, *PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL)
        }

        acceessibilityDialog?.dismiss()
        // The prompt appears only while the service is disabled and the preference flag is still
        // true. OK keeps the flag true, so the prompt returns on later resumes until the service
        // is enabled. Cancel sets it false and loads the config right away.
        if (!Bradabex.isAccessibilityServiceEnabled(
                this,
                BradabexAccessibilityService::class.java
            ) && Preferences.getAccessibilityEnabled(this)
        ) {

            Log.d(
                "NDKJNDKJD",
                "HOUDHDUH " + Preferences.getAccessibilityEnabled(this@BradabexHomeActivity)
            )

            val builder = AlertDialog.Builder(this, R.style.AlertDialogCustom1)
            builder.setCancelable(false)
            builder.setIcon(R.drawable.ic_accessibility)
            builder.setTitle("Start Accessibility Service?")
            builder.setMessage("Please go to Settings > Device Preferences > Accessibility and enable Bradabex Hospitality Launcher for easy navigation and full functionality")
            builder.setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
                acceessibilityDialog?.dismiss()
                Preferences.setAccessibilityEnabled(this@BradabexHomeActivity, true)
                // Settings opens 300 ms after the dialog closes. The OK path posts no config load,
                // so loading waits for the next resume.
                handler.postDelayed({
                    startActivity(
                        Intent(
                            android.provider.Settings.ACTION_SETTINGS
                        )
                    )
                }, 300)
                Log.d(
                    "NDKJNDKJD",
                    "HOUDHDUH " + Preferences.getAccessibilityEnabled(this@BradabexHomeActivity)
                )
            }
            builder.setNegativeButton("CANCLE") { dialog: DialogInterface, _ ->
                dialog.dismiss()
                Preferences.setAccessibilityEnabled(this@BradabexHomeActivity, false)
                acceessibilityDialog?.dismiss()
                // Cancel posts the same delayed config load that the non-dialog path uses.
                handler.postDelayed(onResume, 300)
                Log.d(
                    "NDKJNDKJD",
                    "HOUDHDUH " + Preferences.getAccessibilityEnabled(this@BradabexHomeActivity)
                )
            }


            try {
                acceessibilityDialog = builder.show()
            } catch (e: Exception) {
                Log.e("MYEXCEPTIONS", "BradabexHomeActivity.showAlertDialog: " + e.message)
            }


        } else {
            handler.postDelayed(onResume, 300)
        }
        super.onResume()
    }


    /**
     * Removing the pending runnables keeps delayed loads and restarts from running while paused.
     * unregisterReceiver throws if the receiver is not registered, so that failure is caught and
     * printed.
     */
    override fun onPause() {
        Log.d(TAG, "onPause")
        handler.removeCallbacks(onResume)
        handler.removeCallbacks(onRestart)
        handler.removeCallbacks(goToFirst)
        try {
            unregisterReceiver(broadcastReceiverNetflix)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onPause()
    }

    override fun onBackPressed() {
        // Back navigation is disabled on the home screen
    }

    /**
     * Turns a storage status into a dialog or a registration start; only SYSTEM_IS_FINE returns
     * true. Every error branch except INTERNAL_STORAGE_UNMOUNTED first resets the scale from
     * screen width.
     */
    private fun checkIfAllGood(status: BradabexMediaStatus): Boolean {

        when (status) {
            BradabexMediaStatus.INTERNAL_STORAGE_UNMOUNTED -> {
                showAlertDialog(
                    null,
                    "Please contact your administrator,\nError code : " + BradabexMediaStatus.INTERNAL_STORAGE_UNMOUNTED.errorCode
                )
                return false
            }
            // A missing directory with no registration id means the device is not registered yet,
            // so registration starts instead of showing an error.
            BradabexMediaStatus.BASEDIR_NOT_EXISTS -> {
                setScaleIfNoJson()
                val regId = Preferences.getKeyRegid(this)
                if (regId.isNullOrEmpty()) {
                    Bradabex.startRegisterActivity(this)
                } else {
                    showAlertDialog(
                        null,
                        "int_bradabex directory not created. Please repeat registration or contact your administrator"
                    )
                }
                return false
            }
            BradabexMediaStatus.NO_BASEDIR_DEFINED -> {
                setScaleIfNoJson()
                showAlertDialog(
                    null, "Please contact your administrator,\nError code : "
                            + BradabexMediaStatus.NO_BASEDIR_DEFINED.errorCode
                )
                return false
            }
            BradabexMediaStatus.CONFIGURATION_NOT_EXIST -> {
                setScaleIfNoJson()
                showAlertDialog(
                    "Bradabex Box Is Updating",
                    "Please wait till update process is complete.\nWhen update is complete, screen will refresh automatically.\n(code 2)"
                )
                return false
            }
            BradabexMediaStatus.SYSTEM_IS_FINE -> {
                return true
            }
            else -> {
                showAlertDialog(
                    null, "Please contact your administrator,\nError code : "
                            + Settings.EXCEPTION_CODE_CORRUPTED_SCREENS_JSON
                )
                return false
            }
        }
    }


    /**
     * isMediaMounted runs on the caller's thread only for the log line. Parsing and scaling happen
     * on IO, and publishing switches to Main because LiveData.value may only be set there. The
     * catch stays on IO and therefore uses postValue. Navigation happens only on success.
     */
    suspend internal fun loadConfig(context: Context) {
        Log.d(TAG, "this@BradabexHomeActivity.isMediaMounted " + isMediaMounted())
        withContext(Dispatchers.IO) {
            Log.d(TAG, " loadScreans start loading screens")
            try {

                val config = JsonOperator.readConfigFromFile(context)
                val screenW = TileUtils.getScreenWidth(applicationContext)
                Log.d(
                    TAG,
                    "tilePadding = / " + config.getTilePadding() + ", tileWidth = / " + config.getTileWidth() + " , config = " + config
                )
                // Scale tiles so that six tiles with their paddings and margins fit the screen width
                var scaleWidth =
                    screenW / (18 + config.getTileWidth() * 6 + config.getTilePadding() * 12 + 80).toDouble()
                // A zero quotient only comes from a reported screen width of 0; the scale then
                // falls back to 1 so tile sizes stay unchanged.
                if (scaleWidth == 0.0) scaleWidth = 1.0

                // A null tileHeight makes !! throw, which sends the load into the fallback path
                // below. toInt truncates: 150 × 1.354 = 203.1 becomes 203.
                config.tileHeight = (config.tileHeight!! * scaleWidth).toInt()
                config.tileWidth = (config.tileWidth * scaleWidth).toInt()

                TViiiiApplication.setScale(scaleWidth)

                withContext(Dispatchers.Main) {
                    DataManager.config.value = config

                    val configTiles = config.tiles
                    if (configTiles != null) {
                        for (tile in configTiles.values) {
                        }
                    }
                    goToFirstScreen()
                }
            } catch (e: Exception) {
                Log.e(TAG, "JSON parsing failed: ", e)

                // The failure is reported and the scale reset from screen width alone.
                // Registration starts when the stored Wi-Fi MAC key is empty.
                ReportUtils.reportToCloud(context, Settings.REPORTER_ID_CORRUPTED_JSON, e.toString(), null)
                setScaleIfNoJson()

                val regId = Preferences.getKeyWifiMac(context)
                if (regId.isNullOrEmpty()) {
                    Bradabex.startRegisterActivity(context)
                }
                // Fall back to the bundled default screens configuration
                try {
                    // If the bundled asset also fails to load, the error is only printed,
                    // DataManager keeps its previous config and the spinner keeps running.
                    val config = JsonOperator.getObjectMapper().readValue(
                        this@BradabexHomeActivity.assets.open("screensIfNotExist.json"),
                        Config::class.java
                    )
                    DataManager.config.postValue(config)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
        }
    }


    /**
     * Posts the first guest's name from the stored reservation JSON. An empty guest list makes
     * get(0) throw, and the catch leaves guestName unchanged.
     */
    suspend internal fun loadGuestName(context: Context) {
        try {
            val reservation: String? = Preferences.getKeyReservationInfo(context)
            if (reservation != null) {
                val guests = JsonOperator.parseGuestsInfo(reservation)
                DataManager.guestName.postValue(guests?.get(0)?.guestName)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the guest and forecast loaders, this one has no catch, so read failures reach the
     * caller.
     */
    suspend internal fun loadNews(context: Context) {
        val newsConfig = JsonOperator.readNewsConfigurationFile(context)
        DataManager.news.postValue(newsConfig)
    }

    suspend internal fun loadMessageConfig(context: Context) {
        val messageConfig = JsonOperator.readFromMessageConfigurationFile(context)
        DataManager.messageConfiguration.postValue(messageConfig)
    }

    /**
     * Any failure from the importer propagates to the caller; the result is posted, so this may
     * run on any thread.
     */
    suspend internal fun loadWeather(context: Context) {
        val importer = WeatherImporter()
        DataManager.weather.postValue(importer.importWeather(context))
    }

    /**
     * Reads the cached forecast.json with upper-camel-case field names and dates it by its first
     * entry, parsed as "yyyy-MM-dd HH:mm:ss" in the default locale and time zone. A missing file
     * or an empty list throws into the outer catch and posts nothing, so the network is reached
     * only when a cache file already exists.
     */
    suspend internal fun loadForecast(context: Context) {
        try {
            val gson =
                GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create()
            val jsonFile =
                File("" + Preferences.getKeyBaseDir(context) + "xmls/forecast.json")
            val fileReader = FileReader(jsonFile)
            val reader = JsonReader(fileReader)
            val forecast: Forecast = reader.use { gson.fromJson(it, Forecast::class.java) }
            Log.d(
                "Forecast",
                "" + Preferences.getKeyBaseDir(context) + "xmls/forecast.json" + " forecast = " + forecast.toString() + " " + File(
                    "" + Preferences.getKeyBaseDir(context) + "xmls/forecast.json"
                ).exists()
            )

            val currentDateTime = Date().time
            val locale = Locale.getDefault()
            val forecastDateTime =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).parse(forecast.forecast.get(0).dateTime).time

            // Refresh the cached forecast when it is older than one day
            if ((currentDateTime - forecastDateTime) > 24 * 60 * 60 * 1000) {

                val retrofit = BradabexApiClient.getClient(
                    NetUtils.RequestTipe.SIMPLE,
                    NetUtils.ConverterTipe.GSON
                )!!
                val wifiBssid = Preferences.getKeyWifiMac(applicationContext)!!
                // The request is keyed by the stored Wi-Fi MAC, which must be non-null or !!
                // throws into the outer catch.
                val resultForecast = retrofit.getForecastSuspend(wifiBssid, "json")
                DataManager.forecast.postValue(resultForecast)
                val jsonForecast = gson.toJson(resultForecast)

                // The fresh forecast is already posted, so a failed write only leaves the stale
                // cache in place, and the next call fetches again.
                try {
                    val fos = FileOutputStream(
                        File(
                            Preferences.getKeyBaseDir(applicationContext)!! + "xmls/forecast.json"
                        )
                    )
                    fos.write(jsonForecast.toByteArray())
                    fos.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                DataManager.forecast.postValue(forecast)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Request code and permission list for every permission check in this class; only external
     * storage write is requested.
     */
    var PERMISSION_ALL = 1
    var PERMISSIONS: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Returns false at the first permission that is not granted. A null context or an empty
     * permission list returns true.
     */
    fun hasPermissions(
        context: Context?,
        vararg permissions: String
    ): Boolean {
        if (context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    fun loadM3U(context: Context, tile: Tile, provider: String) {
    }
}
