/*
 * Sets up the launcher process when it starts. It applies the stored locale and starts dependency
 * injection. It schedules daily alarms and periodic work, records the wlan0 hardware address,
 * builds the shared helpers, and starts background services and a server sync loop. onCreate
 * stores the instance in a companion field so INSTANCE() can hand it out, next to process-wide
 * flags and drawing constants. A main-thread Handler drives two timers: a two-minute check that
 * sends a clear broadcast twice a day, and a 1.5-second debounce for zoom presses.
 */
package com.bradabex.viggoandroidtvlauncher.application

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.util.Log
import androidx.multidex.MultiDexApplication
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.WorkManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.appModules
import com.bradabex.viggoandroidtvlauncher.activator.TileActivator
import com.bradabex.viggoandroidtvlauncher.activity.BradabexActivity
import com.bradabex.viggoandroidtvlauncher.analytics.AnalyticsReporter
import com.bradabex.viggoandroidtvlauncher.analytics.GoogleHeartbeatService
import com.bradabex.viggoandroidtvlauncher.cache.BitmapCacheManager
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.dao.DataLayer
import com.bradabex.viggoandroidtvlauncher.lean_client.services.LeanClient
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.EPGManager
import com.bradabex.viggoandroidtvlauncher.manager.LocaleManager
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.GraphicsParams
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.`object`.Tag
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.screen_saver.ScreenSaverService
import com.bradabex.viggoandroidtvlauncher.service.ScreenOnService
import com.bradabex.viggoandroidtvlauncher.utilities.FontUtils
import com.bradabex.viggoandroidtvlauncher.utilities.TVUtils
import com.bradabex.viggoandroidtvlauncher.utilities.TileSelector
import com.bradabex.viggoandroidtvlauncher.work.CleanEpgWork
import com.bradabex.viggoandroidtvlauncher.work.WeatherUpdateWorker
import java.net.NetworkInterface
import java.util.Collections
import java.util.Calendar
import java.util.Date
import java.util.TreeMap
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import me.pushy.sdk.Pushy
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import timber.log.Timber

@ExperimentalCoroutinesApi
open class TViiiiApplication : MultiDexApplication() {



    /**
     * Null until init() runs from onCreate. resetBitmapCacheManager dereferences it with !!, so
     * calling resetData before onCreate throws.
     */
    var bitmapCacheManager: BitmapCacheManager? = null
        private set

    /**
     * init() catches any exception from the DataLayer constructor, so this can stay null after
     * onCreate and callers must check it.
     */
    var dataLayer: DataLayer? = null
        private set

    var tileActivator: TileActivator? = null
        private set
    var analyticsReporter: AnalyticsReporter? = null
        private set
    /**
     * Both flags start false and only feed isRestricted of the two tags added by
     * injectStaticRestrictedServices.
     */
    private var isAllRestricted: Boolean = false
    private  var isPaidContetRestricted = false
    var lastEmbeddedTile = 0
    /**
     * startScreenSaverService sets this to the current time, except while
     * BradabexActivity.switchToM3UActivity is true.
     */
    var lastUserAction: Long = 0
    var bradabexTypeface: Typeface? = null
        private set

    var tileSelector: TileSelector? = null
        private set
    /**
     * Handler() with no argument binds to the creating thread's looper. The application is created
     * on the main thread, so both posted runnables run there.
     */
    private val handler = Handler()
    /**
     * wasZoomDelay posts this. It runs once, 1.5 seconds after the last press, sends the zoom
     * command and clears the shared wasZoomPressed flag.
     */
    internal var zoom = Runnable {

                Log.d(TAG, "zoom")
                sendZoomKey()
                TViiiiApplication.wasZoomPressed = false

    }

    var currentScreenId = -100

    /**
     * Held so syncWithServer can cancel the previous loop's job before launching a new one.
     */
    private var leanClientJob: Job? = null
    /**
     * Starts true, so no clear broadcast goes out until a check at hour 5 or 17 has set it to
     * false.
     */
    private var isBrowserCleaned = true

    /**
     * Reposts itself every two minutes. A check during hour 5 or 17 arms the flag, and the next
     * check during hour 6 or 18 sends the broadcast once and disarms it. For example, a check at
     * 05:58 arms it, 06:00 sends, and the checks from 06:02 to 06:58 do nothing.
     */
    private val checkTimeLastConnectionAndClinBrowserDataTask = object : Runnable {

        override fun run() {
            Log.d(TAG, "checkTimeLastConnectionAndClinBrowserDataTask run")

            try {
                val c = Calendar.getInstance()
                val hour = c.get(Calendar.HOUR_OF_DAY)
                if ((hour == 6 || hour == 18) && !isBrowserCleaned) {
                    Log.d(TAG, "checkTimeLastConnectionAndClinBrowserDataTask time is " + hour + ", will resetWebBrowserUserData")
                   val  intent = Intent("app.system_cleaner.tviiii.CLEAR")
                    applicationContext.sendBroadcast(intent)
                    isBrowserCleaned = true
                } else if (hour == 5 || hour == 17) {
                    isBrowserCleaned = false
                }
            } catch (ex: Exception) {
                // An exception is only printed. The repost below still runs, so the timer keeps
                // going.
                ex.printStackTrace()
            }

            handler.postDelayed(this, 2 * 60 * 1000)
        }
    }

    /**
     * Both are assigned in onCreate. Calling either alarm scheduler earlier throws because these
     * lateinit fields are still uninitialised.
     */
    lateinit var alarmIntent: PendingIntent
    lateinit var alarmIntentEpg: PendingIntent
    /**
     * Both intents become PendingIntents with request code 0. Their actions differ, so the two
     * PendingIntents stay distinct, and cancelling one leaves the other scheduled.
     */
    val intent = Intent("com.bradabex.viggoandroidtvlauncher.NETFLIX_REMINDER_BROADCAST")
    val epgIntent = Intent("com.bradabex.viggoandroidtvlauncher.EPG_CLEANER")
    var ePGManager: EPGManager? = null

    /**
     * Wraps the base context in what LocaleManager.onAttach returns before anything else uses it,
     * so resources resolve with that locale from the start.
     */
    protected override fun attachBaseContext(base: Context) {
        Log.d(TAG, "attachBaseContext")
        super.attachBaseContext(LocaleManager.instance.onAttach(base))
    }

    /**
     * Re-applies the locale after a configuration change. The returned context is discarded, so
     * any effect comes from onAttach itself.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.instance.onAttach(this)
    }

    val roomNumber: String?
        get() = Preferences.getKeyRid(this)

    /**
     * Parsed preferences win whenever parsing yields a map. Otherwise the cached config's tags are
     * copied into a key-ordered TreeMap, which stays empty when no config or tags are loaded. Both
     * paths pass a non-null map to injectStaticRestrictedServices, so the result is never null.
     */
    fun getRestrictedServices(): Map<Int, Tag>? {
        var restrictedServices: Map<Int, Tag>? = null
        val json = Preferences.getParentalControlRestrictedServices(this)
        if (json != null) {
            restrictedServices = JsonOperator.parseRestrictedServices(json)
        }

        if (restrictedServices != null) {
            return injectStaticRestrictedServices(restrictedServices as MutableMap<Int, Tag>)
        } else {
            var dataModuleTags: MutableMap<Int, Tag> = TreeMap()
            val modelConfig: Config? = DataManager.config.value
            if (modelConfig?.tags != null) {
                for ((key, value) in modelConfig.tags) {
                    dataModuleTags[key] = value
                }
            }
            return injectStaticRestrictedServices(dataModuleTags)
        }
    }

    /**
     * Finds the interface named wlan0, ignoring case, and formats its hardware address as
     * uppercase two-digit hex bytes joined by colons; for example, bytes 0x0A and 0xFF give
     * "0A:FF". An interface with no address gives an empty string. No match, or an exception,
     * gives the fixed fallback string.
     */
    fun getWIFIMAc(): String {
        var b: ByteArray?
        try {
            val all: List<NetworkInterface> = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in all) {
                if (!intf.getName().equals("wlan0", true)) {
                    continue; //next value
                }

                b = intf.getHardwareAddress()
                if (b == null) {
                    return ""
                }
                val res1 = StringBuilder()
                for (bData in b)
                    res1.append(java.lang.String.format("%02X:",  bData));
                // Drops the colon left after the last byte. An empty address array skips this and
                // returns an empty string.
                if (res1.length > 0) {
                    res1.deleteCharAt(res1.length - 1)
                }

                return res1.toString();
            }


        } catch (ex: Exception) {
            // fall through to the placeholder MAC
        }
        return "02:00:00:00:00:00"
    }

    /**
     * Cancelling first means repeated calls leave a single daily alarm instead of stacking
     * several. setRepeating is inexact from API 19, so the system may shift the actual trigger
     * time.
     */
    fun startNetflixReminder() {
        Log.d("netflix", "Starting timer")
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(alarmIntent)
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 12)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        Log.d("netflix", calendar.toString())
        // If 12:00:00 has already passed today, the first trigger moves to tomorrow. At 14:30 the
        // first alarm fires at 12:00 the next day, then repeats once a day.
        if (calendar.timeInMillis < Date().time) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, alarmIntent)
    }

    /**
     * Same scheduling at 02:00. At 01:30 the first alarm fires at 02:00 the same day; at 03:00 it
     * moves to 02:00 the next day.
     */
    fun startEpgCleaner() {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(alarmIntentEpg)
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 2)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        Log.d("netflix", calendar.toString())
        if (calendar.timeInMillis < Date().time) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, alarmIntentEpg)
    }



    /**
     * Planted first in onCreate, so Timber calls made during the rest of start-up have a tree to
     * log to.
     */
    private fun initTimber() {
        Timber.plant(Timber.DebugTree())



    }

    /**
     * Koin starts before any other step. app is assigned before init() and the first sync; until
     * then INSTANCE() returns a new object, not this one.
     */
    override fun onCreate() {
        super.onCreate()
        initTimber()

        startKoin {
            modules(appModules)
            androidContext(this@TViiiiApplication)
        }

        alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0)
        alarmIntentEpg = PendingIntent.getBroadcast(this, 0, epgIntent, 0)
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager


        var workManager = WorkManager.getInstance()
        WeatherUpdateWorker.startPeriodic(workManager)
        startEpgCleaner()



        app = this


        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val currentDate = Calendar.getInstance()
        val dueDate = Calendar.getInstance()
        dueDate.set(Calendar.HOUR_OF_DAY, 2)
        dueDate.set(Calendar.MINUTE, 0)
        dueDate.set(Calendar.SECOND, 0)
        // If 02:00 has already passed, the due time moves 24 hours ahead. At 23:00, timeDiff is
        // three hours, 10,800,000 ms, and it appears only in the log line below.
        if (dueDate.before(currentDate)) {
            dueDate.add(Calendar.HOUR_OF_DAY, 24)
        }
        val timeDiff: Long = dueDate.timeInMillis - currentDate.timeInMillis

        val workManager2 = WorkManager.getInstance()
        CleanEpgWork.startPeriodic(workManager2)


        Log.d("taskTime", "t =" + dueDate.time + "  diff = " + timeDiff)

        // The address is stored before being read back, so the Crashlytics user id uses the value
        // just found. An empty result from an address-less wlan0 skips setting the id.
        Preferences.setKeyWifiMac(this, getWIFIMAc())

        // Builds the base directory as a path string under external storage. Nothing here creates
        // the directory.
        Preferences.setKeyBaseDir(this, Environment.getExternalStorageDirectory().toString() + "/int_bradabex/");
        val wifiMac = Preferences.getKeyWifiMac(this)

        if (wifiMac != null && !wifiMac.isEmpty()) {
            FirebaseCrashlytics.getInstance().setUserId(wifiMac)
        }

        Pushy.listen(this)

        val mgr = getSystemService(ACTIVITY_SERVICE) as ActivityManager

        val myPackageName = applicationContext.packageName
        init()
        // The sync loop starts here only when a registration id is already stored.
        if (!Preferences.getKeyRegid(this).isNullOrEmpty()) {
            syncWithServer()
        }
        Log.d(TAG, "Starting sytem cleaner backup service.")
        startGoogleHeartbeatService()


        val logCatPid = Preferences.getLogCatPID(this)

        // The first browser-data check runs five minutes after start, and the task then reposts
        // itself every two minutes.
        handler.postDelayed(checkTimeLastConnectionAndClinBrowserDataTask, (5 * 60 * 1000).toLong())


        if (Preferences.getIsNeedNetflixReminder(this)) {
            startNetflixReminder()
        }

        val screenOnIntent = Intent(this, ScreenOnService::class.java)
         // intent here is the class field holding the reminder broadcast, so its extras are copied
         // into the service intent.
         screenOnIntent.putExtras(intent)

        // From API 26 a background start needs startForegroundService, and the started service
        // must then call startForeground promptly or the system stops the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(screenOnIntent)
        } else {
            this.startService(screenOnIntent)
        }


    }

    /**
     * Builds the helpers behind the private-set properties. Only the DataLayer construction is
     * guarded, so a failure in any other step propagates out of onCreate.
     */
    private fun init() {


        try {
            dataLayer = DataLayer(this)

        }
        catch (e: Exception ) {
            e.printStackTrace()
        }

        tileActivator = TileActivator(this)
        bradabexTypeface = FontUtils.getBradabexTypeFace(this)
        bitmapCacheManager = BitmapCacheManager(Settings.CACHE_SIZE)
        tileSelector = TileSelector()
        // Initialises the companion's lateinit audio; reading it before onCreate throws.
        audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    /**
     * postValue delivers the null config to observers later on the main thread, while the bitmap
     * cache is emptied at once.
     */
    fun resetData() {

        resetConfig()
        resetBitmapCacheManager()
    }

    private fun resetConfig() {
        DataManager.config.postValue(null)
    }

    private fun resetBitmapCacheManager() {
        bitmapCacheManager!!.evictAll()
    }

    /**
     * If any entry's localized name equals the parental_all_res string, the map is returned
     * unchanged, so a map that already holds that entry gets no second pair. Otherwise the given
     * map is changed in place: paid-content and restrict-all tags are added, and the paid-content
     * key is saved to preferences.
     */
    private fun injectStaticRestrictedServices(restrictedServices: MutableMap<Int, Tag>?): MutableMap<Int, Tag>? {
        if (restrictedServices == null)
            return restrictedServices

        for ((_, value) in restrictedServices)
            if (value.name.getLocalizedText(applicationContext)
                    .equals(
                            applicationContext.resources.getString(R.string.parental_all_res)
                    )
            )
                return restrictedServices

        val paidContentService = Tag()
        paidContentService.isConfigurable = true
        paidContentService.isRestricted = isPaidContetRestricted
        paidContentService.name = MultilangString(applicationContext.resources.getString(R.string.parental_paid_content))
        paidContentService.description = MultilangString( applicationContext.resources.getString(R.string.parental_paid_content))

        val restrictAllService = Tag()
        restrictAllService.isConfigurable = true
        restrictAllService.isRestricted = isAllRestricted
        restrictAllService.name = MultilangString(applicationContext.resources.getString(R.string.parental_all_res))
        restrictAllService.description = MultilangString(applicationContext.getString(R.string.parental_all_res))

        // New keys follow the current maximum. For keys {1, 4, 7}, paid content gets 8 and "all"
        // gets 9. An empty map starts the new keys at 1.
        val promotedId = if (restrictedServices.isEmpty()) 1 else Collections.max(restrictedServices.keys) + 1
        restrictedServices[promotedId] = paidContentService
        Preferences.setPaidContentTagID(this, promotedId)
        restrictedServices[promotedId + 1] = restrictAllService

        return restrictedServices
    }

    private fun startGoogleHeartbeatService() {
        val googleHeartbeatServiceIntent = Intent(applicationContext, GoogleHeartbeatService::class.java)
        startService(googleHeartbeatServiceIntent)
    }

    /**
     * Returns null for a null or empty name, a missing config, missing styles or an unknown style
     * key.
     */
    fun getStyleByName(styleName: String?): GraphicsParams? {
        if (styleName != null && !styleName.isEmpty()) {
            val modelConfig = DataManager.config.value
            return if (modelConfig != null && modelConfig.styles != null) modelConfig.styles[styleName] else null

        }
        return null
    }

    fun startScreenSaverService() {
        Log.d(TAG, "startScreenSaverService()")
        if(!BradabexActivity.switchToM3UActivity)
        {
            lastUserAction = System.currentTimeMillis()
        }
        // Each call sends the service a plain start intent. What happens on repeated starts is up
        // to the service.
        startService(Intent(this, ScreenSaverService::class.java))
    }

    /**
     * Each press cancels the pending zoom runnable and posts it again, so a burst of presses sends
     * one command 1.5 s after the last. For example, presses at 0 s and 1 s send at 2.5 s.
     * wasZoomPressed stays true meanwhile.
     */
    fun wasZoomDelay() {

        wasZoomPressed = true
        Log.d(TAG, "wasZoomDelay")
        handler.removeCallbacks(zoom)
        handler.postDelayed(zoom,1500)

    }

    /**
     * Hands the settled zoom press on to the TV through the same command broadcast as the other
     * remote keys.
     */
    fun sendZoomKey() {
        TVUtils.sendTVCommand(this, TV_CMD_ZOOM)
    }

    /**
     * Each call launches a new loop and keeps only the newest job's handle.
     */
    fun syncWithServer() {

        if (leanClientJob != null) {
            leanClientJob!!.cancel()
        }

        leanClientJob = startLeanClientJob()
    }

    private fun startLeanClientJob(): Job {
        // Each launch creates its own thread named LeanClientJob. On it, one LeanClient syncs at
        // once and then again after every 900,000 ms (15 minutes) blocking sleep.
        return GlobalScope.launch(newSingleThreadContext("LeanClientJob")) {
            var leanClient = LeanClient(context = this@TViiiiApplication)

            while (true) {
                leanClient.syncWithServer()
                Thread.sleep(900000) // 15 min loop for config synch
            }

        }
    }

    /**
     * Sends the service a start intent with the pause extra set to true; the service decides how
     * to pause.
     */
    fun pauseScreenSaverService() {
        startService(Intent(this, ScreenSaverService::class.java).putExtra(Settings.SCREEN_SAVER_EXTRA_KEY_PAUSE, true))
    }


    companion object {

        private var app: TViiiiApplication? = null

        /**
         * Returns the instance stored by onCreate. Before that, it constructs a new object that
         * the system never attached or created.
         */
        fun INSTANCE(): TViiiiApplication {
            return app ?: TViiiiApplication()
        }


        val borderCornerRadiusFooter: Int = 1
        val borderCornerWidthFooter: Int = 3
        val borderCornerRadius: Int = 10

        val borderStrokeWidth: Int = 5
        val borderStrokeColor: Int = Color.CYAN
        val TAG = TViiiiApplication::class.java.simpleName
        lateinit var audio:AudioManager
        var areFooterIconsBlack = false
        var didNewMEssagePopUpAndHandled = false

        var areHeaderIconsBlack = false
        var sentLocationEnable = false
        /**
         * Readable everywhere but set only through setScale; it starts at 1.0.
         */
        var scale = 1.0
            private set

        fun setScale(scale: Double) {
            this.scale = scale
        }

        /**
         * wasZoomDelay sets this to true and the zoom runnable clears it, so it is true only while
         * a zoom command is pending.
         */
        var wasZoomPressed = false
        private const val TV_CMD_ZOOM = "bradabex_zoom"
    } // end companion object

}
