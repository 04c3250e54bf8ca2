package com.bradabex.viggoandroidtvlauncher.smart_manager.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.dao.TvDatabase
import com.bradabex.viggoandroidtvlauncher.legacy.FileSystem
import com.bradabex.viggoandroidtvlauncher.legacy.IO
import com.bradabex.viggoandroidtvlauncher.legacy.MD5Checksum
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.LocaleManager
import com.bradabex.viggoandroidtvlauncher.network.Downloadable
import com.bradabex.viggoandroidtvlauncher.network.WebClient
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.smart_manager.ProgressReporter
import com.bradabex.viggoandroidtvlauncher.smart_manager.`object`.Configuration
import com.bradabex.viggoandroidtvlauncher.smart_manager.`object`.ConfigurationItem
import com.bradabex.viggoandroidtvlauncher.smart_manager.`object`.ConfigurationItemType
import com.bradabex.viggoandroidtvlauncher.smart_manager.`object`.ConfigurationTask
import com.bradabex.viggoandroidtvlauncher.smart_manager.parser.ConfigurationXmlParser
import com.bradabex.viggoandroidtvlauncher.smart_manager.parser.IntentDataParser
import com.bradabex.viggoandroidtvlauncher.utilities.FileSystemUtilites
import com.bradabex.viggoandroidtvlauncher.utilities.SystemSettings
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger
import kotlin.text.Charsets
import org.jetbrains.anko.doAsync
import org.koin.android.ext.android.inject

class SmartManagerService : Service() {

    /**
     * Resolved lazily on first access, which happens in executeConfiguration when all tables are
     * cleared at the start of each run.
     */
    private val database: TvDatabase by inject()

    /**
     * Holds the intent from the latest onStartCommand. It is overwritten on every start, so a
     * restarted task reads the newest intent rather than the one that began the run.
     */
    private var intent: Intent? = null
    var handler: Handler? = null
    /**
     * Makes sure the "external storage missing" error goes into the task log only once per run,
     * however many items point at external storage. `task` clears it before each run.
     */
    var isExtBasedirUnmountedReported = false
    /**
     * handleDownloadable reads this counter. While it is 0, a download whose history mentions
     * ENOSPC triggers the restart broadcast.
     */
    private var timesDeletedIntBradabex = 0
    /**
     * Created in onCreate and shared by every item and by both report paths. It carries the config
     * version, the accumulated log text and the status that reportToCloud sends.
     */
    var configTask: ConfigurationTask? = null
    /**
     * The worker body. It sets the update-running preference before any work and marks the service
     * busy until executeConfiguration returns. executeConfiguration blocks on all item futures, so
     * stopSelf runs only after the queued items finish, or early when the loop hands off to a
     * restart thread.
     */
    private val task = Runnable {
        Preferences.setKeyUpdateConfigRunning(applicationContext, true.toString())
        Log.d(TAG_CLASS, "task starting")
        isBusy = true
        isExtBasedirUnmountedReported = false
        executeConfiguration(intent)
        isBusy = false
        stopSelf()
    }

    /**
     * True only while `task` is executing. onStartCommand uses it to choose between starting a new
     * worker thread and requesting a restart.
     */
    private var isBusy = false
    /**
     * Set by onStartCommand when a start arrives during a run. The item loop consumes it before
     * queuing the next item, and `final` skips its completion work while it is set.
     */
    private var isInteruptedAndRestart = false

    private var macAddress: String? = null

    private var workerThread: Thread? = null // Thread where the job is done.
    /**
     * Starts at 0 and becomes 1 after the first restart broadcast from handleDownloadable, so that
     * broadcast goes out at most once until onCreate resets it.
     */
    private var isRestartingSM = 0
    override fun onCreate() {
        super.onCreate()
        Log.d("mylog", "onCreate")
        // Promotes the service to the foreground with an ongoing notification before any work is
        // started.
        startForeground()
        isRestartingSM = 0
        // One task record per service instance, so log lines and status carry over across restarts
        // within the same instance.
        configTask = ConfigurationTask()
        // A no-argument Handler binds to the Looper of the calling thread. onCreate runs on the
        // main thread, so `final` and the delayed startHome posted through it run on the main
        // thread, not on the worker.
        handler = Handler()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d("mylog", "onStartCommand")
        // Stored before the busy check so that either the new thread or a restarted one sees this
        // start's intent.
        this.intent = intent
        if (!isBusy) {
            Log.d(TAG_CLASS, "SM is not busy.")
            // Each idle start creates a fresh Thread. workerThread keeps a reference so `final`
            // can check its interrupt state.
            workerThread = Thread(task)
            workerThread?.start()
        } else {
            Log.d(TAG_CLASS, "SM is busy restarting")
            if (workerThread != null) {
                // Only raises the flag. The running thread keeps going until the item loop next
                // checks it, and then the loop itself starts the replacement thread.
                isInteruptedAndRestart = true
            }
        }
        // With START_STICKY the system recreates the service after a kill and calls onStartCommand
        // with a null intent, which is stored and passed through like any other.
        return START_STICKY
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    override fun onBind(intent: Intent): IBinder? {
        Log.d("mylog", "onBind")
        return null
    }

    private fun executeConfiguration(intent: Intent?) {
        Log.d("mylog", "starting executeConfiguration")

        try {
            // Without a stored MAC the run ends here quietly. Nothing is written to the task log
            // and nothing is reported to the cloud.
            macAddress = Preferences.getKeyWifiMac(this)
        } catch (ex: Exception) {
            Log.e(TAG_CLASS, "Can't get MAC Address : ", ex)
            return
        }

        if (macAddress == null) {
            Log.e(TAG_CLASS, "MAC Address is null!")
            return
        }

        Log.d("baseDir", "Preferences.getKeyExtBaseDir(this) = " + Preferences.getKeyExtBaseDir(this))
        Log.d("baseDir", "getBaseDirPath(false) = " + getBaseDirPath(false))
        Log.d("baseDir", "getBaseDirPath(true) = " + getBaseDirPath(true))

        // Seeds the external base dir preference once, from the external storage root
        // (getBaseDirPath(false)). A non-empty stored value is never overwritten here, and an
        // unavailable root is stored as an empty string instead of null.
        if (Preferences.getKeyExtBaseDir(this).isNullOrEmpty()) {
            Preferences.setKeyExtBaseDir(this, getBaseDirPath(false).let {
                if (it.isNullOrEmpty())
                    ""
                else
                    it
            })
        }

        Log.d("baseDir", "Preferences.getKeyExtBaseDir(this) = " + Preferences.getKeyExtBaseDir(this))
        Log.d("baseDir", "getBaseDirPath(false) = " + getBaseDirPath(false))
        Log.d("baseDir", "getBaseDirPath(true) = " + getBaseDirPath(true))

        // A missing registration key becomes an empty string, so both URLs are still built and the
        // backend decides how to answer.
        val keyRegid = Preferences.getKeyRegid(this) ?: ""
        val configUrl =
            "https://backend.launcher.example/api/2.0/stb/config/?mac=" + macAddress + "&apikey=" + keyRegid
        // The old blacklist is removed before the new download, so a failed download leaves no
        // stale blacklist behind.
        val f = File(Preferences.getKeyBaseDir(this) + "xmls/blacklist.xml")
        if (f.exists()) {
            f.delete()
        }
        try{
            // Every table of the injected database is cleared at the start of each run. Any
            // exception is swallowed, so the run continues without that step.
            database.clearAllTables()
        }catch (ex:Exception){}
        var blacklistUrl =
            "https://backend.launcher.example/api/2.0/stb/apps-blacklist/?mac=" + macAddress + "&apikey=" + keyRegid

        // Logs only the part of the URL before "&apikey=", so the key is kept out of the log.
        Log.d(TAG, "blacklistUrl = ${blacklistUrl.substringBefore("&apikey=")}")

        val downloadBlacklist: Downloadable =
            WebClient.getDownloadableFromUrlPersistable(applicationContext, blacklistUrl)
        // The blacklist is written only when the download completed and produced a stream. A
        // failure is only logged and does not stop the configuration run.
        if (downloadBlacklist.isCompleted && downloadBlacklist.dataStream != null) {
            val blacklistData = IO.convertStreamToString(downloadBlacklist!!.dataStream)
            Log.d(TAG, "blacklistUrl is ok path = " + Preferences.getKeyBaseDir(this) + "xmls")
            IO.writeFile(
                blacklistData,
                Preferences.getKeyBaseDir(this) + "xmls/blacklist.xml"
            )
        } else {
            Log.d(
                TAG,
                "Download problem : " + downloadBlacklist.downloadHistory.toString()
            )
        }

        val app = applicationContext as TViiiiApplication
        // Calls clean on the application's ePGManager when one is set.
        app.ePGManager?.clean()

        Log.d(TAG_CLASS, "configUrl=${configUrl.substringBefore("&apikey=")}")

        val downloadConfiguration: Downloadable =
            WebClient.getDownloadableFromUrlPersistable(applicationContext, configUrl)
        // On a failed config download the task is marked failed, and up to three retries are made
        // by calling this method recursively after a five-minute sleep on the worker thread.
        // Trace: configRetryTimes goes 0→1, 1→2 and 2→3 on the first three failures; the fourth
        // failure sees 3, resets it to 0 and reports. That makes four downloads in total, about
        // fifteen minutes apart from start to finish.
        if (!downloadConfiguration.isCompleted || downloadConfiguration!!.dataStream == null) {
            updateTaskStatusToFailed(
                "Failed to download configuration file : " +
                        downloadConfiguration!!.downloadHistory
            )
            if (configRetryTimes < 3) {
                configRetryTimes++
                try {
                    // 1000 × 60 × 5 = 300000 ms. An interrupt during the sleep lands in the catch
                    // below and abandons the retry without reporting.
                    Thread.sleep(1000L * 60 * 5)
                    executeConfiguration(intent)
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                }
            } else {
                configRetryTimes = 0
                reportToCloud()
            }
            // The recursive call performs a whole run on its own, so the outer call only returns.
            return
        }

        var configurationStringData: String? = null
        try {
            // If reading the stream throws, the method waits 15 seconds and downloads once more. A
            // second failure is reported immediately and does not enter the five-minute retry
            // cycle.
            configurationStringData = IO.convertStreamToString(downloadConfiguration!!.dataStream)
        } catch (ex: Exception) {
            try {
                Thread.sleep((1000 * 15).toLong())
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            val downloadConfiguration2times: Downloadable =
                WebClient.getDownloadableFromUrlPersistable(applicationContext, configUrl)
            if (!downloadConfiguration2times.isCompleted || downloadConfiguration2times!!.dataStream == null) {
                updateTaskStatusToFailed(
                    "Failed to download configuration file : " +
                            downloadConfiguration2times!!.downloadHistory
                )
                reportToCloud()
                return
            } else try {
                configurationStringData =
                    IO.convertStreamToString(downloadConfiguration2times.dataStream)
            } catch (e: Exception) {
                updateTaskStatusToFailed("Failed in IO.convertStreamToString() downloading config XML :$e")
                reportToCloud()
                return
            }
        }
        // Null or empty content fails the run and is reported.
        if (StringUtilities.isNullOrEmpty(configurationStringData)) {
            updateTaskStatusToFailed("Downloaded config is null.")
            reportToCloud()
            return
        }
        // The CDATA form must be stripped before the plain root tags. Example:
        // "<root><![CDATA[<cfg/>]]></root>" becomes "<cfg/>". If "<root>" were removed first,
        // "<![CDATA[<cfg/>]]>" would remain and the first pattern would no longer match it.
        if (configurationStringData!!.contains("<root><![CDATA[")) {
            configurationStringData = configurationStringData!!.replace("<root><![CDATA[", "")
            configurationStringData = configurationStringData!!.replace("]]></root>", "")
        }
        if (configurationStringData!!.contains("<root>")) {
            configurationStringData = configurationStringData!!.replace("<root>", "")
            configurationStringData = configurationStringData!!.replace("</root>", "")
        }
        // Two tag passes run in sequence: the base-dir tag through the Bradabex helper, then the
        // external base-dir tag from the stored preference. The second pass is skipped if the
        // first returns null.
        var bradabexParsedConfigurationStringData =
            Bradabex.applyBradabexBaseDirTag(applicationContext, configurationStringData)
        if (bradabexParsedConfigurationStringData != null) {
            bradabexParsedConfigurationStringData =
                applyBradabexExternalBaseDirTag(applicationContext, bradabexParsedConfigurationStringData)
        }

        var config: Configuration? = null
        val configParser = ConfigurationXmlParser()
        // Both a parser exception and a null result fail the run and report it.
        try {
            config = configParser.parse(bradabexParsedConfigurationStringData)
        } catch (ex: Exception) {
            updateTaskStatusToFailed("Can't parse the downloaded config : $ex")
            reportToCloud()
            return
        }

        if (config == null) {
            updateTaskStatusToFailed("Config object parsed as null.")
            reportToCloud()
            return
        }
        // Cleanup is limited to the hotels folder under the internal base dir. When that base dir
        // cannot be created, the path stays null and cleanup is skipped.
        var baseDirPath: String? = getBaseDirPath(true)
        if (baseDirPath != null)

            baseDirPath += "/hotels"
        Log.d(TAG, "baseDirPathP = $baseDirPath")
        val files = if (baseDirPath != null) FileSystemUtilites.listAllFiles(File(baseDirPath)) else null
        Log.d(TAG, "\n\n")

        if (files != null) {
            try {
                val iterator1 = files.iterator()
                while (iterator1.hasNext()) {

                    val inTransfer = iterator1.next()
                    for (configItem in config!!.configItems) {
                        // Paths are compared with every slash removed, so "/a//b/c.mp4" and
                        // "/a/b/c.mp4" both become "abc.mp4" and match. A file matching any config
                        // destination is dropped from the list, which keeps it on disk.
                        if (inTransfer.absolutePath.replace("/".toRegex(), "") == configItem.destinationFilePath.replace(
                                "/".toRegex(),
                                ""
                            )
                        ) {
                            iterator1.remove()
                            Log.d(
                                TAG,
                                "FILESFILES file " + inTransfer.absolutePath + " removed from files"
                            )
                            break
                        }
                    }
                }
                // Every file still listed is one that no config item targets, so it is deleted.
                // The log records the Boolean result of delete.
                for (file in files) {
                    file.delete().let { it ->

                        Log.d(
                            TAG, "FILESFILES REMOVING file $it"
                        )
                    }
                }
                val f = File(baseDirPath)
                // The hotels folder itself is removed only when nothing is left in it.
                if (f.exists() && f.list()?.isEmpty() == true) {
                    IO.deleteFolder(baseDirPath)
                }


            } catch (e: Exception) {
                // Any error during cleanup is printed and ignored, and the run carries on with the
                // items.
                e.printStackTrace()
            }
        }

        // The STB name and version are taken from the config, and a header line with both is
        // written to the task log before any item errors.
        Preferences.setKeyStbName(this, config!!.name)
        configTask?.configVersion = config!!.version
        config!!.logConfigInfo()
        configTask?.appendToTaskLog("[ Configuration name : " + config!!.name + "{" + config!!.version + "} ]")

        val localeString = config!!.systemLocale
        Log.d("jsdhvjhvasjhs", "locale $localeString")
        // The locale goes to the preferences and to LocaleManager only when the config carries
        // one; otherwise the current settings stay.
        if (localeString != null) {
            Log.d("jsdhvjhvasjhs", "locale $localeString")
            Preferences.setKeyLocale(this, localeString)
            Preferences.setKeyDefoultSystemLocale(this, localeString)
            LocaleManager.instance.setLocale(baseContext, localeString)
        }

        setGeoLocation(config!!.latitude, config!!.longitude)
        Preferences.setKeyDefoultTemperatureScale(this, config!!.defaultTemperatureScale)
        // The reporter is sized by the item count and is given the config's report interval, the
        // MAC and the version.
        val reporter = ProgressReporter(
            config!!.configItems.size, config!!.reportInterval, applicationContext,
            macAddress, configTask?.configVersion
        )
        // the items run on doAsync's pool, each counts itself done from its own thread
        val currentPercent = AtomicInteger(1)
        // The begin report goes out before the install-folder move and before any item is queued.
        reporter.reportUpdateBegin()
        // Moves any install folder contents into the base dir before items run, so items can find
        // them there.
        checkForBradabexInstallFolder()
        var itemNum = 1
        // Collected so the method can block until every queued item has finished before returning
        // to `task`.
        val futures = ArrayList<Future<Unit>>()
        for (configItem in config!!.configItems) {
            // Thread.interrupted() also clears the current thread's interrupt flag. On a restart
            // request the loop clears the flag, starts a new worker on the same task and returns
            // at once. Items already queued keep running and are not waited for.
            if (Thread.interrupted() || isInteruptedAndRestart) {
                Log.d(
                    TAG_CLASS,
                    " for (ConfigurationItem configItem : config.getConfigItems()) isInteruptedAndRestart = true STOPPING AND RESTARTING"
                )

                isInteruptedAndRestart = false

                workerThread = Thread(task)
                workerThread?.start()

                return

            }
            // doAsync runs the body on a background pool and returns a Future. Each exit path
            // below reports progress exactly once before returning.
            val future = doAsync {
                Log.d("progress", "itemNum start= $itemNum")
                // A null entry is skipped but still counted as progress, so the totals given to
                // the reporter stay reachable.
                if (configItem == null) {
                    Log.e(TAG_CLASS, "Config item is null!Moving to next one...")
                    Log.d("progress", "itemNum end = $itemNum")
                    itemNum++
                    reporter.reportProgress(currentPercent.getAndIncrement())
                    return@doAsync
                }
                // A destination containing "%extbasedir%" is run through the same external
                // base-dir substitution that was applied to the whole XML.
                if (configItem.destinationFilePath.contains("%extbasedir%")) {
                    configItem.destinationFilePath = SmartManagerService.applyBradabexExternalBaseDirTag(applicationContext,configItem.destinationFilePath)
                }
                // If the external base-dir tag is still present after substitution, it was never
                // replaced. The item is skipped, and the missing-storage error is logged once per
                // run.
                if (configItem.destinationFilePath.contains(Bradabex.BRADABEX_TAG_EXTERNAL_BASEDIR)) {
                    if (!isExtBasedirUnmountedReported) {
                        updateTaskStatusToCompletedWithErrors(configItem, MSG_EXTERNAL_SDCARD_NOT_EXISTS)
                        isExtBasedirUnmountedReported = true
                    }
                    Log.d("progress", "itemNum end = $itemNum")
                    reporter.reportProgress(currentPercent.getAndIncrement())
                    itemNum++
                    return@doAsync
                }
                // When FileSystem.isJellyBean() is false, destinations on external storage trigger
                // a mount check. A failed check tries FileSystem.resolveExternalSDConflict and
                // skips the item.
                if (!FileSystem.isJellyBean()) {
                    if (configItem.destinationFilePath.contains("external_sdcard/") || configItem.destinationFilePath.contains(
                            "external_storage"
                        )
                    ) {
                        if (!FileSystem.isExternalMountedFormSysFileAndRemount()) {
                            FileSystem.resolveExternalSDConflict(this@SmartManagerService)
                            Log.e(
                                TAG,
                                "Bradabex thinks SDcard is mounted, but it is not"
                            )
                            if (!isExtBasedirUnmountedReported) {
                                updateTaskStatusToCompletedWithErrors(configItem, MSG_EXTERNAL_SDCARD_NOT_EXISTS)
                                isExtBasedirUnmountedReported = true
                            }
                            Log.d("progress", "itemNum end = $itemNum")
                            reporter.reportProgress(currentPercent.getAndIncrement())
                            itemNum++
                            return@doAsync
                        }
                    }
                }
                configItem.logConfigItemInfo()
                when (configItem.type) {
                    // APK items are only counted as done here. They return before the download and
                    // intent steps.
                    ConfigurationItemType.APK -> {
                        Log.d("progress", "itemNum end = $itemNum")
                        reporter.reportProgress(currentPercent.getAndIncrement())
                        itemNum++
                        return@doAsync
                    }
                    ConfigurationItemType.DISABLE_PACKAGE -> {
                        val errMsg = java.lang.String.format(
                            MSG_CANT_DISABLE_PACKAGE, "package is not disabled"
                        )
                        updateTaskStatusToCompletedWithErrors(configItem, errMsg)
                    }
                    else -> {
                        // handleDownloadable returns the renamed file's path, or null after it has
                        // logged its own error for this item.
                        val downloadedFilePath: String? = handleDownloadable(configItem)

                        // A reload is signalled after every download attempt, before the result is
                        // checked.
                        DataManager.isNeedToReloadConfig.postValue(true)
                        if (downloadedFilePath == null) {
                            Log.d("progress", "itemNum end = $itemNum")
                            reporter.reportProgress(currentPercent.getAndIncrement())
                            itemNum++
                            return@doAsync
                        }
                        var finalFilePath: String? = "";
                        // FILE and NO_MD5 items need a destination path. Without one, an error is
                        // logged and the item is skipped.
                        if (configItem.type == ConfigurationItemType.FILE || configItem.type == ConfigurationItemType.NO_MD5) {
                            if (!configItem.destinationFilePath.isNullOrEmpty())
                                finalFilePath = configItem.destinationFilePath
                            else {
                                updateTaskStatusToCompletedWithErrors(
                                    configItem,
                                    MSG_NO_FILE_DESTINATION_DEFINED
                                )
                                Log.d("progress", "itemNum end = $itemNum")
                                reporter.reportProgress(currentPercent.getAndIncrement())
                                itemNum++
                                return@doAsync
                            }
                        } else if (configItem.type === ConfigurationItemType.XML) {
                            // XML items always land in the base dir's xmls folder. Example:
                            // fileName "menu" and fileExtension ".xml" give
                            // "<baseDir>xmls/menu.xml".
                            finalFilePath =
                                SystemSettings.getBaseDir(applicationContext) + "xmls/" + configItem.fileName + configItem.fileExtension
                        }
                        try {
                            // handleDownloadable already renamed the file inside the folder taken
                            // from destinationFilePath. When that path equals the target, no move
                            // is needed.
                            if (downloadedFilePath == finalFilePath) {
                                Log.d(
                                    TAG_CLASS,
                                    MSG_NO_NEED_TO_MOVE_FILE
                                )
                            } else {
                                // A move failure is recorded against this item only, and the item
                                // still goes on to send its intents.
                                moveFile(downloadedFilePath, finalFilePath!!)
                            }
                        } catch (ex: java.lang.Exception) {
                            val errMsg = String.format(
                                MSG_CANT_MOVE_FILE,
                                downloadedFilePath, finalFilePath, ex
                            )
                            updateTaskStatusToCompletedWithErrors(
                                configItem,
                                errMsg
                            )
                        }
                    }
                }

                Log.d(TAG, "configItem.intent = ${configItem.intent}")

                // The raw intent text is parsed into Intents. Each one gets
                // FLAG_INCLUDE_STOPPED_PACKAGES and is either consumed by
                // Bradabex.handleOldLouncherIntent or broadcast.
                if (configItem.intent != null) {
                    if (configItem.intent.isNotEmpty()) {
                        Log.d(
                            TAG_CLASS,
                            java.lang.String.format(MSG_RAW_INTENT, configItem.intent)
                        )
                        val intents: List<Intent>? = IntentDataParser.parseIntentData(configItem.intent)
                        // A null or empty parse result counts as corrupted intent data for this
                        // item.
                        if (intents != null && intents.isNotEmpty()) {
                            for (intent in intents) {
                                intent.addFlags(FLAG_INCLUDE_STOPPED_PACKAGES)
                                Log.d(
                                    TAG_CLASS,
                                    java.lang.String.format(MSG_SENDING_INTENT, intent.action)
                                )
                                // The helper returns true when it has handled the intent itself.
                                // Only otherwise does the intent go out as a broadcast.
                                if (!Bradabex.handleOldLouncherIntent(intent.action, intent, this@SmartManagerService))
                                    applicationContext.sendBroadcast(intent)
                            }
                        } else {
                            updateTaskStatusToCompletedWithErrors(
                                configItem,
                                MSG_INTENT_DATA_IS_CORRUPTED
                            )
                        }
                    } else {
                        Log.d(
                            TAG_CLASS,
                            MSG_NO_NEED_TO_SEND_INTENT
                        )
                    }
                } else {
                    Log.d(
                        TAG_CLASS,
                        MSG_NO_NEED_TO_SEND_INTENT
                    )
                }

                val stuckProgress = Runnable {
                    configTask?.appendToTaskLog(
                        "some error occurred, process have been stuck on ${reporter.currrentPercent}%"
                    )
                    configTask?.taskStatus = ConfigurationTask.TASK_COMPLETED_WITH_ERRORS
                }

                Log.d("progress", "itemNum end = $itemNum")
                itemNum++

                reporter.setOnStartHome {
                    android.util.Log.i("startHome", "GOTOHOME")
                    handler?.removeCallbacks(final)
                    handler?.post(final)
                    handler?.postDelayed(Runnable { Bradabex.startHome(this@SmartManagerService) }, 1000)
                }

                android.util.Log.i(
                    "startHome",
                    "Current progress percent is " + reporter.currrentPercent + " " + itemNum + " / " + config
                )
                // Once the reporter's current percent reaches 97, items stop reporting progress
                // from here.
                if (reporter.currrentPercent!! < 97) reporter.reportProgress(
                    currentPercent.getAndIncrement()
                )
            }
            futures.add(future)
        }
        // Blocks until every item finishes. Exceptions from an item's body are printed and do not
        // stop the wait for the remaining items.
        for (future in futures) {
            try {
                future.get()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs on the handler's thread. Completion work is skipped while the worker thread is
     * interrupted or a restart is pending. A status that is still null becomes TASK_COMPLETED,
     * while a failed or with-errors status set earlier is kept.
     */
    val final = Runnable {
        if ((!workerThread!!.isInterrupted && !isInteruptedAndRestart)) {
            if (configTask?.taskStatus == null
            ) configTask?.taskStatus = ConfigurationTask.TASK_COMPLETED

            var regIdTemp=""
            // Compares the registration id stored in a file under external storage with the id
            // saved in preferences, to decide whether a push re-registration request is needed.
            val keyRegId=Preferences.getKeyGcmRegisterId(this)
            val filePath = Environment.getExternalStorageDirectory().toString()+"/android/data/me.pushy.sdk/com.bradabex.viggoandroidtvlauncher/registration.id"
            val file=File(filePath)
            if(file.exists()){
                try {
                    BufferedReader(
                        InputStreamReader(FileInputStream(file), Charsets.UTF_8),
                        8 * 1024
                    ).use { reader -> regIdTemp= reader.readText()}
                }catch (e:IOException){
                    Log.d(TAG,"can not read pushys regid from the file registering!")
                }
                Log.d(TAG,"reg from pushy file= "+regIdTemp)
                Log.d(TAG,"reg from CP= "+keyRegId)

            }

            // Nothing is sent only when the stored id is non-empty, equals the file's content and
            // a LAN MAC is stored. Example: a stored id that matches the file but has no LAN MAC
            // still triggers the registration broadcast.
            if(!StringUtilities.isNullOrEmpty(keyRegId) && regIdTemp==keyRegId&&Preferences.getKeyLanMac(this)!=null){
                Log.d(TAG,"regid in the pushy file is the same as in the CP doing nothig. regid= "+keyRegId)
            }else{
                val intent = Intent("app.bradabex_settings.RegisterForPushReceiver")
                applicationContext.sendBroadcast(intent)
            }

            // The report carries the status settled above together with the whole task log.
            reportToCloud()
        }
        // The running flag is cleared even when completion was skipped for a restart.
        Preferences.setKeyUpdateConfigRunning(this,false.toString())
    }

    private fun cleanIntBradabexAndReset() {
    }

    private var configRetryTimes = 0

    /**
     * Downloads one item to "<dir><fileName>.tmp", verifies it and renames it to
     * "<dir><fileName><fileExtension>". It returns that final path, or null after recording an
     * error for the item, except in the ENOSPC case, which returns null without a task-log entry.
     */
    fun handleDownloadable(configItem: ConfigurationItem): String? {
        val url = configItem.url
        if (StringUtilities.isNullOrEmpty(url)) {
            updateTaskStatusToCompletedWithErrors(
                configItem,
                MSG_FILE_DOWNLOAD_URL_IS_MISSING
            )
            return null
        }
        var downloadFilePath = ""
        // The download path is the item's destination, or the default APK directory for APK items
        // without one. Any existing file there is deleted before downloading.
        if (!StringUtilities.isNullOrEmpty(configItem.destinationFilePath)) {
            downloadFilePath = configItem.destinationFilePath
        } else if (configItem.type === ConfigurationItemType.APK) {
            downloadFilePath =
                ConfigurationItemType.getDefaultApkDirectoryPath(
                    applicationContext,
                    configItem
                )
        }
        val apkFile = File(downloadFilePath)
        if (apkFile.exists()) apkFile.delete()
        val temp = configItem.destinationFilePath
        // The folder is the destination with fileName + fileExtension cut out, then URL-decoded.
        // Example: "/x/my%20dir/movie.mp4" with "movie" and ".mp4" gives "/x/my dir/".
        val temp2: String =
            temp.replace(configItem.fileName + configItem.fileExtension, "")
        Log.d(TAG_CLASS, "dirsPath = $temp2")
        var dirsPath: String
        try {
            dirsPath = URLDecoder.decode(temp2, "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            Log.d(TAG_CLASS, "dirsPath decode exeption: " + e.message)
            updateTaskStatusToCompletedWithErrors(configItem, MSG_CANT_DECODE_DESTINATION_PATH)
            return null
        }
        Log.d(TAG_CLASS, "dirsPath=$dirsPath")
        // A false result from createDirsIfNotExists is tolerated as long as the folder exists
        // afterwards.
        if (!IO.createDirsIfNotExists(dirsPath)) {
            val file = File(dirsPath)
            if (!file.exists()) {
                updateTaskStatusToCompletedWithErrors(configItem, MSG_CANT_WRITE_TO_SDCARD)
                return null
            }
        }
        // Example: the folder "/x/y/" and fileName "movie" give the temp path "/x/y/movie.tmp".
        val tempFilePath = dirsPath + configItem.fileName + ".tmp"
        var downloadable: Downloadable? = null
        if (!url.startsWith("ftp://")) {
            downloadable = WebClient.downloadDataFromUrlPersistable(
                applicationContext,
                url,
                tempFilePath
            )
            Log.d(TAG_CLASS, "handleDownloadable timesDeletedIntBradabex=$timesDeletedIntBradabex")
            // An ENOSPC entry in the download history means the storage is out of space. While
            // timesDeletedIntBradabex is 0, the service sends IntentReceiver one broadcast per
            // instance and abandons the item.
            if (downloadable?.downloadHistory.toString().contains("ENOSPC")) {
                if (timesDeletedIntBradabex == 0) {
                    Log.d(
                        TAG_CLASS,
                        "downloadable.getDownloadHistory().toString().contains(ENOSPC) need to delet all the int bradabex and restart the smart manager"
                    )
                    cleanIntBradabexAndReset()
                    Log.d(TAG_CLASS, "isRestartingSM=$isRestartingSM")
                    if (isRestartingSM == 0) {
                        applicationContext.sendBroadcast(
                            Intent(
                                this,
                                IntentReceiver::class.java
                            )
                        )
                        Log.d(TAG_CLASS, "After send intent to restart SM")
                        isRestartingSM = 1
                    }
                    return null
                }
            }
            Log.d(TAG_CLASS, MSG_DOWNLOADING_FROM_HTTP)
        } else {
            downloadable = WebClient.downloadDataFromFtp(
                applicationContext,
                url,
                tempFilePath
            )
            Log.d(TAG_CLASS, MSG_DOWNLOADING_FROM_FTP)
        }
        // The download history text becomes the item's error message.
        if (!downloadable!!.isCompleted) {
            val mes = downloadable.downloadHistory.toString()
            updateTaskStatusToCompletedWithErrors(configItem, mes)
            return null
        }
        // The temp file is checked against the remote Content-Length and, unless the item is
        // NO_MD5, against the item's MD5, before it takes the real name.
        val success =
            isConfigItemEqualsLocalFile(
                tempFilePath,
                configItem
            )
        Log.i("SmartManager_1007", "tempFilePath = $tempFilePath")
        if (!success!!) {
            updateTaskStatusToCompletedWithErrors(
                configItem,
                MSG_FILE_INTEGRITY_CHECK_FAILED
            )
            return null
        }

        val destFileName =
            dirsPath + configItem.fileName + configItem.fileExtension
        Log.d(
            "SmartManager_1016", "destFileName = " + dirsPath + " + " + configItem.fileName
                    + " + " + configItem.fileExtension
        )
        // A failed rename records an error that names both paths and returns null, so the caller
        // skips the move and the intents.
        if (!IO.renameFileName(tempFilePath, destFileName)) {
            val errMsg = java.lang.String.format(
                MSG_CANT_RENAME_FILE, tempFilePath,
                destFileName
            )
            updateTaskStatusToCompletedWithErrors(
                configItem,
                errMsg
            )
            return null
        }
        val msg = java.lang.String.format(
            MSG_FILE_RENAMED, tempFilePath,
            destFileName
        )
        Log.d(TAG_CLASS, msg)
        return destFileName
    }

    /**
     * Builds the report from the MAC, config version, reporter id and version, status and log
     * text. reportToCloud calls it twice, once for the log line and once for the request.
     */
    private fun generateCloudReportUrl(): String {
        Log.d(TAG_CLASS, "reportUrl configTask?.taskLog = ${configTask?.taskLog}")
        val reportUrl: String = WebClient.getReportURL(
            applicationContext, macAddress, // STB MAC Address
            configTask?.configVersion,  // Config xml version or null
            ConfigurationTask.TASK_REPORTER_ID,
            ConfigurationTask.TASK_REPORTER_VERSION,
            configTask?.taskStatus,
            configTask?.taskLog.toString()
        )
        Log.d(TAG_CLASS, "reportUrl=$reportUrl")
        return reportUrl
    }

    private fun generateCloudReportUrl(repid: Int): String {
        val reportUrl: String = WebClient.getReportURL(
            applicationContext, macAddress, // STB MAC Address
            configTask?.configVersion,  // Config xml version or null
            repid,
            ConfigurationTask.TASK_REPORTER_VERSION,
            configTask?.taskStatus,
            configTask?.taskLog
        )

        Log.d(TAG_CLASS, "reportUrl=$reportUrl")
        return reportUrl
    }


    /**
     * Compares ignoring case, so an uppercase checksum in the config still matches the lowercase
     * form.
     */
    private fun compareMd5CheckSums(
        downloadFilePath: String,
        configItem: ConfigurationItem
    ): Boolean {
        val downloadedFileMd5Checksum =
            MD5Checksum.getMD5Checksum(downloadFilePath)
        val originalMd5Checksum = configItem.md5
        Log.d(
            TAG, "downloadedFileMd5Checksum = "
                    + downloadedFileMd5Checksum
                    + " originalMd5Checksum =" + originalMd5Checksum
        )
        return downloadedFileMd5Checksum.equals(originalMd5Checksum, ignoreCase = true)
    }

    /**
     * Compares the local size as a Long with the int from Content-Length. Example: 1048000 against
     * 1048576 returns false.
     */
    private fun isConfigItemFileSizeEqualsLocalFileSize(
        fileName: String,
        fileSize: Int
    ): Boolean {
        val fileSizeE = IO.getFileSize(fileName)
        val msg = String.format(MSG_CHEKING_FILE_SIZE_INFO, fileSizeE, fileSize)
        Log.d(
            TAG_CLASS,
            msg
        )
        return fileSizeE == fileSize.toLong()
    }

    private fun isConfigItemFileDownloadNeeded(
        originalFilePath: String,
        configItem: ConfigurationItem
    ): Boolean {
        val f = File(originalFilePath)
        val f_vig = File(FileSystem.returnDecMoviePath(originalFilePath))
        if (f.exists()) {
            val msg = String.format(
                MSG_FILE_ALREADY_EXISTS, configItem.fileName,
                configItem.fileExtension, originalFilePath
            )
            Log.d(
                TAG_CLASS,
                msg
            )
            Log.d("SmartManager_1085", "isConfigItemEqualsLocalFile = " + isConfigItemEqualsLocalFile(originalFilePath, configItem))
            return true
        } else {
            if (f_vig.exists()) {
                val msg = String.format(
                    "VIG File %1\$s%2\$s exists in %3\$s.", f_vig.absolutePath,
                    configItem.fileExtension, originalFilePath
                )
                Log.d(TAG_CLASS, msg)
                return false
            } else {
                Log.d(
                    TAG_CLASS,
                    MSG_FILE_NOT_FOUND
                )
                return true
            }
        }
    }

    /**
     * Opens a connection to the item URL only to read Content-Length, then checks the local file
     * against it. URLConnection reports -1 when the length is unknown, and errors leave 0. Either
     * way the size check is skipped. After that, NO_MD5 items pass, and all other items must match
     * their MD5.
     */
    private fun isConfigItemEqualsLocalFile(
        originalFilePath: String,
        configItem: ConfigurationItem
    ): Boolean {
        Log.d(
            TAG_CLASS,
            "isConfigItemEqualsLocalFile trying to get file size from HTTP"
        )
        var file_size = 0
        try {
            val url = URL(configItem.url)
            val conn = url.openConnection()
            try {
                conn.connect()
                file_size = conn.contentLength
            } finally {
                (conn as? HttpURLConnection)?.disconnect()
            }
            Log.d(
                TAG_CLASS,
                "isConfigItemEqualsLocalFile file_size=$file_size"
            )
        } catch (e: MalformedURLException) {
            Log.d(
                TAG_CLASS,
                "isConfigItemEqualsLocalFile MalformedURLException :" + e.message
            )
            e.printStackTrace()
        } catch (e: IOException) {
            Log.d(
                TAG_CLASS,
                "isConfigItemEqualsLocalFile IOException :" + e.message
            )
            e.printStackTrace()
        }
        // Only a positive length enables the size check. Example: a length of -1 or 0 goes
        // straight to the MD5 step.
        if (Integer.valueOf(file_size) > 0) {
            Log.d(TAG_CLASS, MSG_CHEKING_FILE_SIZE)
            if (!isConfigItemFileSizeEqualsLocalFileSize(
                    originalFilePath,
                    file_size
                )
            ) {
                Log.d(
                    TAG_CLASS,
                    MSG_CHECKING_FILE_SIZE_DIFFERENT
                )
                return false
            } else {
                Log.d(
                    TAG_CLASS,
                    MSG_CHECKING_FILE_SIZE_IS_SAME
                )
            }
        } else {
            Log.d(
                TAG_CLASS,
                MSG_CHECKING_FILE_SIZE_UNDEFINED
            )
        }
        if (configItem.type === ConfigurationItemType.NO_MD5) {
            Log.d(
                TAG_CLASS,
                MSG_MD5_CALCULATION_NOT_NEEDED
            )
            return true
        }
        Log.d(TAG_CLASS, MSG_CHEKING_MD5)
        try {
            // Any exception while computing the MD5 is logged and treated as a mismatch, so the
            // item fails the integrity check.
            if (compareMd5CheckSums(originalFilePath, configItem)) {
                Log.d(
                    TAG_CLASS,
                    MSG_CONFIG_ITEM_EQUALS_LOCAL_FILE
                )
                return true
            }
            Log.d(
                TAG_CLASS,
                MSG_MD5_CHECKSUMS_DIFFERENT
            )
        } catch (ex: Exception) {
            val errMsg = java.lang.String.format(
                MSG_MD5_CHECKSUMS_CALCULATION_EXCEPTION, ex
            )
            Log.e(TAG_CLASS, errMsg)
        }
        return false
    }

    /**
     * URL-decodes the destination, creates its parent folders and moves the file. Exceptions
     * propagate to the caller, which records them against the item.
     */
    @Throws(Exception::class)
    fun moveFile(srcFilePath: String, destFilePath: String) {
        val destFilePathDecoded =
            URLDecoder.decode(destFilePath, "UTF-8")
        val destParentFilePath = File(destFilePathDecoded).parent
        IO.createDirsIfNotExists(destParentFilePath)
        IO.moveFile(srcFilePath, destFilePathDecoded)
    }

    /**
     * When FileSystem reports an install folder that exists and the base dir is known, its files
     * are moved into the base dir and the folder is deleted. Every other case only logs.
     */
    private fun checkForBradabexInstallFolder() {
        Log.d(TAG_CLASS, "Checking for bradabex_install folder..")
        val bradabexInstallFolder: String? = FileSystem.getBradabexInstallDirectory()
        if (StringUtilities.isNullOrEmpty(bradabexInstallFolder)) {
            Log.d(
                TAG_CLASS,
                "checkForBradabexInstallFolder() > bradabex_install folder is not found."
            )
        } else {
            val bradabexInstallDirectory = File(bradabexInstallFolder)
            if (!bradabexInstallDirectory.exists()) {
                Log.d(
                    TAG_CLASS,
                    "checkForBradabexInstallFolder() > bradabex_install folder is not exists."
                )
            } else {
                Log.d(
                    TAG_CLASS,
                    "checkForBradabexInstallFolder() > bradabex_install folder is found: $bradabexInstallFolder"
                )
                val destinationDirectory: String? = SystemSettings.getBaseDir(applicationContext)
                if (StringUtilities.isNullOrEmpty(destinationDirectory)) {
                    Log.d(
                        TAG_CLASS,
                        "checkForBradabexInstallFolder() > bradabex_install folder is found: $bradabexInstallFolder"
                    )
                } else {
                    Log.d(TAG_CLASS, "checkForBradabexInstallFolder() > copying files...")
                    IO.moveFiles(
                        bradabexInstallDirectory,
                        bradabexInstallDirectory,
                        destinationDirectory,
                        false,
                        null
                    )
                    Log.d(TAG_CLASS, "checkForBradabexInstallFolder() > copying files is completed.")
                    IO.deleteDirectory(bradabexInstallDirectory)
                    Log.d(
                        TAG_CLASS,
                        "checkForBradabexInstallFolder() > $bradabexInstallFolder is removed."
                    )
                }
            }
        }
    }

    /**
     * Sends the current task status and log to the cloud through WebClient.
     */
    private fun reportToCloud() {
        Log.d(TAG_CLASS, "reportToCloud url = ${generateCloudReportUrl()} ->")
        WebClient.reportToCloud(applicationContext, generateCloudReportUrl())
    }

    /**
     * Sets TASK_FAILED. `final` replaces only a null status, so a failure set here is the status
     * that gets reported.
     */
    private fun updateTaskStatusToFailed(errMsg: String) {
        Log.e(TAG_CLASS, errMsg)
        configTask?.appendToTaskLog(errMsg)
        configTask?.taskStatus = ConfigurationTask.TASK_FAILED
    }

    /**
     * Appends "<item name> : <message>" to the shared task log and marks the task completed with
     * errors. Pool threads call this concurrently.
     */
    fun updateTaskStatusToCompletedWithErrors(
        failedConfItem: ConfigurationItem,
        errMsg: String
    ) {
        val msg = String.format(MSG_STRING_FORMAT, failedConfItem.name, errMsg)
        Log.d(TAG_CLASS, "task log = ${configTask?.taskLog} ->")
        Log.e(TAG_CLASS, msg)
        configTask?.appendToTaskLog(msg)
        configTask?.taskStatus = ConfigurationTask.TASK_COMPLETED_WITH_ERRORS
        Log.d(TAG_CLASS, "->task log = ${configTask?.taskLog} ")
    }

    /**
     * Both coordinates are stored as strings in the preferences.
     */
    private fun setGeoLocation(latitude: Double, longitude: Double) {
        Preferences.setKeyLongitude(this, longitude.toString())
        Preferences.setKeyLatitude(this, latitude.toString())
        Log.d(
            TAG_CLASS,
            "Geolocation is saved to CP, scheduling location fixer service."
        )
    }

     /**
      * Registers the channel that the foreground notification needs on Android O and newer. The
      * returned id is passed to the notification builder.
      */
     private fun createNotificationChannel(): String {
        val channelId = "smart_manager_service"
        val channelName = "Smart Manager Service"
        val channel: NotificationChannel
        channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
        channel.lightColor = Color.BLUE
         channel.importance= NotificationManager.IMPORTANCE_NONE
        channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(channel)
        return channelId
    }

     private fun startForeground() {
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var channelId: String= ""
        channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        } else {
            // If earlier version channel ID is not used
            ""
        }
        // Below Android O the channel id is empty, and NotificationCompat ignores it on those
        // versions.
        startForeground(101, NotificationCompat.Builder(this, channelId!!).setOngoing(true)
            .setSmallIcon(R.drawable.viggologo).setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(Notification.CATEGORY_SERVICE).build())
    }

    companion object {
        private const val TAG_CLASS = "TViiiiSmartManager"

        /**
         * Returns the external storage root when isInternal is false, or null if the root is
         * empty. When isInternal is true it returns "<root>/int_bradabex/", creating that folder
         * with a single-level mkdir, and null if creation fails. Example: root
         * "/storage/emulated/0" gives "/storage/emulated/0/int_bradabex/".
         */
        fun getBaseDirPath(isInternal: Boolean): String? {
            Log.d(TAG, "getBaseDirPath ")
            var baseDir =
                Environment.getExternalStorageDirectory().absolutePath
            if (baseDir.isNullOrEmpty() || isInternal) {
                Log.d(TAG, "getBaseDirPath baseDir = $baseDir ")
                baseDir = if (isInternal) {
                    "$baseDir/int_bradabex/"
                } else {
                    return null
                }

                Log.d(TAG, "getBaseDirPath baseDirPath = $baseDir ")
                val file = File(baseDir)
                var result = true
                if (!file.exists()) result = file.mkdir()
                Log.d(TAG, "getBaseDirPath result = $result ")
                return if (!result) null else baseDir
            } else {
                return baseDir
            }
        }

        /**
         * Replaces every occurrence of the external base-dir tag with the stored external base
         * dir. When no value is stored, the input comes back unchanged with the tag still in it.
         */
        fun applyBradabexExternalBaseDirTag(context: Context, input: String):String{
            var parsedString = input
            val externalBradabexBaseDir =
                Preferences.getKeyExtBaseDir(context)
            if (null != externalBradabexBaseDir) {
                parsedString = parsedString.replace(
                    Bradabex.BRADABEX_TAG_EXTERNAL_BASEDIR,
                    externalBradabexBaseDir
                )
            }
            return parsedString
        }

        private const val INTENT_EXTRA_KEY_COMMAND = "cmd"
        /**
         * Used by updateTaskStatusToCompletedWithErrors to pair an item name with its error, as in
         * "logo : Downloaded file is corrupted...".
         */
        private const val MSG_STRING_FORMAT = "%1\$s : %2\$s"
        private const val MSG_FILE_DOWNLOAD_URL_IS_MISSING =
            "Download url is null or missing."
        private const val MSG_FILE_INTEGRITY_CHECK_FAILED =
            "Downloaded file is corrupted, integrity check failed."
        const val MSG_EXTERNAL_SDCARD_NOT_EXISTS = "External SD card is not mounted or is missing 'bradabex' folder"
        private const val MSG_APK_INSTALLATION_FAILED = "Can't install APK file, %1\$s."
        const val MSG_CANT_MOVE_FILE = "Can't move file from %1\$s to %2\$s , %3\$s."

        const val MSG_CANT_DISABLE_PACKAGE = "Can't disable package, %1\$S."
        const val MSG_NO_FILE_DESTINATION_DEFINED = "No file destination defined."

        const val MSG_INTENT_DATA_IS_CORRUPTED = "Intent data corrupted, not sending."
        private const val MSG_CANT_RENAME_FILE = "Can't rename %1\$s to %2\$s"
        private const val MSG_FAILED_TO_EXECUTE_EXTRA_CMD = "Failed to execute extra command '%1\$s', \$2\$s."

        private const val MSG_APK_IS_ALREADY_INSTALLED =
            "Similar version of this app is already installed! Return."
        private const val MSG_APK_IS_INSTALLED_BUT_UPDATE_NEEDED =
            "Similar app is already installed but need to be updated."
        private const val MSG_APK_IS_NOT_INSTALLED =
            " : is not installed, will try to install it."
        const val MSG_NO_NEED_TO_MOVE_FILE = "No need to move file."
        const val MSG_NO_NEED_TO_SEND_INTENT = "No need to send Intent because its empty."
        const val MSG_RAW_INTENT = "Raw Intent: %1\$s"
        const val MSG_SENDING_INTENT = "Sending intent : %1\$s"
        private const val MSG_DOWNLOADING_FROM_HTTP = "Downloading from HTTP."
        private const val MSG_DOWNLOADING_FROM_FTP = "Downloading from FTP."
        private const val MSG_FILE_RENAMED = "%1\$s is successfully renamed to %2\$s."
        private const val MSG_CHEKING_FILE_SIZE = "Cheking file size."
        private const val MSG_CHEKING_FILE_SIZE_INFO =
            "Local file size is %1\$d, config item file size is %2\$d."
        private const val MSG_CHECKING_FILE_SIZE_IS_SAME = "File size is same."
        private const val MSG_CHECKING_FILE_SIZE_DIFFERENT = "File size is different."
        private const val MSG_CHECKING_FILE_SIZE_UNDEFINED = "Config item file size is undefined. File size check disabled for this configItem."
        private const val MSG_FILE_ALREADY_EXISTS =
            "File %1\$s%2\$s is already exists in %3\$s."
        private const val MSG_FILE_NOT_FOUND = "File was not found(New file)."

        private const val MSG_MD5_CALCULATION_NOT_NEEDED =
            "configItem type is 'NO_MD5', there is no need to calculate MD5 checksum."
        private const val MSG_CHEKING_MD5 = "Cheking MD5s."
        private const val MSG_CONFIG_ITEM_EQUALS_LOCAL_FILE = "configItem equals to local file."
        private const val MSG_MD5_CHECKSUMS_DIFFERENT =
            "MD5 checksums are different!"
        private const val MSG_MD5_CHECKSUMS_CALCULATION_EXCEPTION =
            "Can't calculate MD5 checksums, %1\$s."
        private const val MSG_EXTRA_CMD_NOT_FOUND = "Extra command is not found."
        private const val MSG_CANT_WRITE_TO_SDCARD = "Cannot write to SD card, please make sure " +
                "it is not full (FreeSpace={0}). Suggested Action: Delete Ext Content and update."
        private const val MSG_CANT_DECODE_DESTINATION_PATH = "Cannot decode destination path."
        /**
         * Tag used for logs written from both instance and companion code.
         */
        val TAG: String = SmartManagerService::class.java.simpleName
        private const val FLAG_INCLUDE_STOPPED_PACKAGES = 0x00000020

        private const val COMMAND_REPORTER_ID = 22

    }
}
