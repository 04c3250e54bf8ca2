/*
 * Drives a TV channel-guide screen that logs in through a HotOpenTV client, builds a channel list
 * by matching names from the view model's M3U list against the server's services, fetches
 * programme data into the shared EPG cache and plays the selected channel in a ViewPlayer.
 * onCreate reads saved credentials or does a full login, and a login success triggers the
 * channel-list request. That reply queues one programme request per matched service and fills
 * hotOpenTvM3uItemList. Choosing a channel through viewModel.currentChannel requests a stream URL,
 * and the request-type "3" reply starts playback. Remote keys are routed in dispatchKeyEvent,
 * which also keeps a ten-second timer that enlarges the player after inactivity, while failed
 * requests retry login through a counter that successful logins reset.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.animation.LayoutTransition
import android.app.AlertDialog
import android.app.Instrumentation
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.hotopentv.HotOpenTV
import com.example.hotopentv.interfaces.OpenTVCallback
import com.google.gson.stream.JsonReader
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.EPGAdapter
import com.bradabex.viggoandroidtvlauncher.adapter.M3UListAdapter2
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.manager.ChannelManager
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgCache
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgList
import com.bradabex.viggoandroidtvlauncher.model.epg.Result
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.ChannelList
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.HotOpenTVLogin
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.epg.EpgHot
import com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model.NetflixReminderModel
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import com.bradabex.viggoandroidtvlauncher.receiver.NetflixReminderReceiver
import com.bradabex.viggoandroidtvlauncher.view.TimelineView
import com.bradabex.viggoandroidtvlauncher.view.ViewPlayer
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

import java.io.File
import java.io.FileReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onFocusChange
import org.json.JSONObject

/**
 * Acts as its own OpenTVCallback, so every request passed `this` reports back to onSuccess or
 * onFailed with a string request type; programme requests use a separate anonymous callback
 * instead.
 */
class HotOpenTvActivity : BaseActivity<MyViewModel>(), OpenTVCallback {
    companion object {
        /**
         * File name of the saved login JSON inside the app's external files directory; whether it
         * exists decides between silent and full login in onCreate.
         */
        const val HotAuthPath = "hot_auth.json"
        const val HotEpgPath = "hot_epg.json"
        const val TAG = "ViggoM3UActivity2"
    }

    var onFullscreen: (() -> Unit)? = null
    var onChannelSelected: ((List<M3UItem>) -> Unit)? = null
    /**
     * Counts credential failures across onFailed and onGetProgrammesFailed; full and silent login
     * successes reset it to 0.
     */
    private var onFailedCount = 0
    /**
     * Last parsed channel-list reply, used by the request-type "7" matching loop.
     */
    var channelListResponse: ChannelList? = null
    /**
     * True while the player fills the screen; only fullscreen() sets it and only smallScreen()
     * clears it.
     */
    var isFoolscreen = false

    /**
     * Player layout params captured in onCreate before any resize; smallScreen() puts them back,
     * so they have to be read while the player still has its normal size.
     */
    var origPar: ConstraintLayout.LayoutParams? = null

    /**
     * Created in onCreate; shut down in onPause, onStop and onDestroy.
     */
    var hotOpenTV: HotOpenTV? = null
    /**
     * Holds the ids passed to every stream, channel and programme request; it is replaced after
     * each login reply and is null until one is parsed.
     */
    var hotOpenTVLogin: HotOpenTVLogin? = null

    val dataFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Repaints the EPG grid on each system time tick, which arrives once a minute, so programme
     * rows keep up with the clock; registered in onCreate and unregistered in onDestroy.
     */
    val ticReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            findViewById<RecyclerView>(R.id.epg_grid).adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Main-thread handler created in onCreate; it runs both the fullscreen timer and the
     * channel-number timer.
     */
    var handlerM3U: Handler? = null

    val dataFormatToShow = SimpleDateFormat("HH:mm", Locale.getDefault())

    val dataFormatDay = SimpleDateFormat("EEEE", Locale.getDefault())
    val dataFormatCorner = SimpleDateFormat("MMM dd,yyyy", Locale.getDefault())
    /**
     * Formats programme start and stop times in the device's time zone; the results become the
     * Result.start and Result.stop strings.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getDefault()
    }

    var dialog: AlertDialog? = null

    /**
     * Running channel number for items added from a channel-list reply; nothing in this class
     * resets it, so a second reply continues numbering after the first.
     */
    var chNumber = 0
    /**
     * Digits typed so far on the remote, shown in channelNumberInput and consumed by
     * moveToChannelRunnable.
     */
    var moveToChannel = ""
    val scope = CoroutineScope(Job() + Dispatchers.IO)
    /**
     * Channel items built from channel-list replies; the list is only appended to and is passed
     * whole to onChannelSelected.
     */
    val hotOpenTvM3uItemList = ArrayList<M3UItem>()

    /**
     * Trimmed name of the channel last handled, compared case-insensitively with the next
     * selection to tell a new channel from a repeat.
     */
    private var currentChannel: String = ""
    private var nextChannel: String? = ""
    /**
     * Channel names from the latest m3uListHot emission, compared with viewModel.channelNameList
     * to decide whether a new channel-list request is needed.
     */
    private val listFromM3uFile = ArrayList<String>()
    /**
     * Three hours in milliseconds, 10,800,000, subtracted from every programme timestamp before
     * formatting.
     */
    private val timeDifference = TimeUnit.HOURS.toMillis(3)

    // Jumps to the channel typed with the number keys and resets the input
    private val moveToChannelRunnable = Runnable {
        // Typed numbers are 1-based while list positions are 0-based: "12" scrolls to position 11,
        // and "0" gives -1, which is skipped.
        val position = moveToChannel.toIntOrNull()?.minus(1)
        if (position != null && position >= 0) {
            findViewById<RecyclerView>(R.id.channels_list).scrollToPosition(position)
        }
        findViewById<TextView>(R.id.channelNumberInput)?.isVisible = false
        moveToChannel = ""
    }

    val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    var epgCache: EpgCache? = null
    var netflixReminderAlertDialog: AlertDialog? = null

    /**
     * On the reminder broadcast, any dialog still showing is replaced by a new one built from
     * DataManager.netflixReminder. The window is typed as an application overlay on Android O and
     * later and as a system alert before that, so it can appear above other apps; showing it needs
     * the overlay permission, and any exception while building or showing is printed and dropped.
     * super.onReceive still runs afterwards.
     */
    private val broadcastReceiverNetflix: NetflixReminderReceiver = object : NetflixReminderReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("ReceiverNetflix", "onreceive")
            try {
                netflixReminderAlertDialog?.dismiss()
                netflixReminderAlertDialog = AlertDialog.Builder(this@HotOpenTvActivity, R.style.AlertDialogCustom1)
                    .setMessage((DataManager.netflixReminder.value as? NetflixReminderModel)?.netflixMessage?.signoutReminder?.language?.getLocalizedText(context))
                    .setTitle((DataManager.netflixReminder.value as? NetflixReminderModel)?.netflixMessage?.signoutReminder?.title)
                    .setPositiveButton(resources.getString(R.string.ok)) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .create().also {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) it.window?.setType(
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        ) else it.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                        it.show()
                    }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            super.onReceive(context, intent)
        }
    }

    /**
     * Posted by dispatchKeyEvent after ten idle seconds; it leaves the layout alone while the
     * search field or search button has focus, so a search in progress is not interrupted.
     */
    val delayedFullscreen = object : Runnable {
        override fun run() {
            if (currentFocus?.id == findViewById<EditText>(R.id.search_channel_et).id) return
            if (currentFocus?.id == findViewById<ImageView>(R.id.search_channel_btn).id) return

            if (!isFoolscreen) {
                fullscreen()
                Log.i("HotOpenTV", "delayedFullscreen")
            }
        }
    }

    /**
     * Repaints the EPG grid when the layout flag turns true; null and false are ignored.
     */
    val observer: Observer<Boolean> = Observer { onLayout ->
        if (onLayout == true) {
            findViewById<RecyclerView>(R.id.epg_grid)?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Builds a channel number from digit keys. Each digit cancels the pending jump and checks the
     * digits so far plus the new one against the channel list's itemCount. With 50 channels, 1
     * then 2 gives 12, within range, so the input shows "12" and a jump is queued 1.5 s later; a
     * further 3 gives 123, out of range, so the input restarts at "3". The cast to M3UListAdapter2
     * throws for any other adapter, and any exception is printed.
     */
    fun move(number: Int) {
        try {
            handlerM3U?.removeCallbacks(moveToChannelRunnable)
            val typed = moveToChannel + number
            if (typed.toInt() > 0 &&
                typed.toInt() <= (findViewById<RecyclerView>(R.id.channels_list).adapter as M3UListAdapter2).itemCount
            ) {
                findViewById<TextView>(R.id.channelNumberInput)?.isVisible = true
                moveToChannel += number
                handlerM3U?.postDelayed(moveToChannelRunnable, 1500)
            } else {
                moveToChannel = number.toString()
                handlerM3U?.postDelayed(moveToChannelRunnable, 1500)
            }
            findViewById<TextView>(R.id.channelNumberInput)?.text = moveToChannel
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The client is shut down whenever the activity leaves the foreground, and an open dialog is
     * closed so it does not outlive the window.
     */
    override fun onPause() {
        super.onPause()

        hotOpenTV?.shutDown()
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both receivers are registered before the layout is set; onDestroy unregisters them.
        registerReceiver(broadcastReceiverNetflix,
            IntentFilter("com.bradabex.viggoandroidtvlauncher.NETFLIX_REMINDER_BROADCAST")
        )
        registerReceiver(
            ticReceiver,
            IntentFilter(Intent.ACTION_TIME_TICK)
        )
        setContentView(R.layout.activity_hot_open_tv)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        viewModel = ViewModelProviders.of(this).get(MyViewModel::class.java)

        // The search button takes no D-pad focus; it is reached by clicking or from code.
        findViewById<ImageView>(R.id.search_channel_btn).isFocusable = false
        handlerM3U = Handler()
        findViewById<TextView>(R.id.iptv_day).text = dataFormatDay.format(Date())
        findViewById<TextView>(R.id.iptv_date).text = dataFormatCorner.format(Date())

        // Sets up DRM when the M3U header carries a license URL: with no token the default DRM
        // setup is used, otherwise the token is passed along. Headers without a license URL leave
        // the player unchanged.
        viewModel?.m3uHead?.observe(this@HotOpenTvActivity) { head ->

            Log.d("dddrm", "head.drmLicenseUrl? " + head.drmLicenseUrl)
            val drmLicenseUrl = head.drmLicenseUrl
            if (drmLicenseUrl != null) {
                if (head.drmToken == null) {
                    findViewById<ViewPlayer>(R.id.player_view)
                        .initDefaultDrm(drmLicenseUrl)
                } else {
                    findViewById<ViewPlayer>(R.id.player_view)
                        .initDrm(drmLicenseUrl, head.drmToken!!)
                }
            }
        }

        origPar = findViewById<ViewPlayer>(R.id.player_view)
            .layoutParams as ConstraintLayout.LayoutParams

        // Clicking the search button moves focus to the search field and asks for the soft
        // keyboard; losing focus hides the keyboard again.
        findViewById<ImageView>(R.id.search_channel_btn).apply {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            setOnClickListener {
                val searchField = this@HotOpenTvActivity.findViewById<EditText>(R.id.search_channel_et)
                searchField.requestFocus()
                inputMethodManager.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT)
            }
            onFocusChange { _, hasFocus ->
                if (!hasFocus) hideKeyboard()
            }
        }

        // The nested run blocks only order the logging; the client is created here and login
        // starts at once.
        Log.d("HotOpenTV", "viewModel?.homeID?.value = ${viewModel?.homeID}").run {
            Log.d("HotOpenTV", "viewModel?.mpName?.value = ${viewModel?.mpName}").run {
                hotOpenTV = HotOpenTV(applicationContext)
                val authFile = File(getExternalFilesDir(null), HotAuthPath)
                Log.i("HotOpenTV", "authFile.exists() = ${authFile.exists()}")
                // A saved login file means earlier credentials exist, so they are parsed and
                // reused for a silent login; without one, a full login uses viewModel.homeID and
                // viewModel.mpName, and its success writes the file (see onSuccess type "1").
                if (authFile.exists()) {
                    hotOpenTVLogin = JsonReader(FileReader(authFile)).use { reader ->
                        StringManager.gson.fromJson<HotOpenTVLogin>(
                            reader,
                            HotOpenTVLogin::class.java
                        )
                    }
                    hotOpenTV?.silentLogin(hotOpenTVLogin?.homeID, hotOpenTVLogin?.mpName, hotOpenTVLogin?.mPid, this@HotOpenTvActivity)
                    Log.v("HotOpenTV", "silentLogin() from onCreate()")

                    Log.v("HotOpenTV", "homeID = ${hotOpenTVLogin?.homeID}, mpName = ${hotOpenTVLogin?.mpName}, mPid = ${hotOpenTVLogin?.mPid}")
                } else {
                    hotOpenTV?.login(viewModel?.homeID, viewModel?.mpName, this@HotOpenTvActivity)
                    Log.v("HotOpenTV", "fullLogin from onCreate()")
                }
                // Each emission of the M3U channel list is reduced to its channel names, replacing
                // the previous names.
                viewModel?.m3uListHot?.observe(this@HotOpenTvActivity) { list ->
                    listFromM3uFile.clear()
                    list.forEach { listFromM3uFile.add(it.channelName) }
                    Log.e("HotOpenTV", "listFromM3uFile = ${listFromM3uFile.toString()}")
                    Log.e("HotOpenTV", "viewModel.channelNameList = ${viewModel?.channelNameList}")
                    Log.e(
                        "HotOpenTV",
                        "viewModel?.m3uListHot?.observe(): listFromM3uFile == viewModel.channelNameList = ${
                            listFromM3uFile == viewModel?.channelNameList
                        }"
                    )
                    // Whichever of this observer and a silent-login success first sees the names
                    // differ requests the channel list. After the assignment below the names
                    // match, so later emissions with the same names, and the silent-login path,
                    // skip the request. The ids come from hotOpenTVLogin, which stays null until a
                    // login reply or the saved file has been parsed.
                    if (listFromM3uFile != viewModel?.channelNameList) {
                        hotOpenTV?.getChannelList(
                            hotOpenTVLogin?.homeID,
                            hotOpenTVLogin?.mPid,
                            this@HotOpenTvActivity
                        )
                        Log.e(
                            "HotOpenTV",
                            "viewModel?.channelNameList.isEmpty() = ${viewModel?.channelNameList?.isEmpty()}"
                        )
                        viewModel?.channelNameList = ArrayList(listFromM3uFile)
                        Log.v("HotOpenTV", "getChannelList() from viewModel?.m3uListHot?.observe()")
                        Log.v(
                            "HotOpenTV",
                            "homeID = ${hotOpenTVLogin?.homeID}, mpName = ${hotOpenTVLogin?.mpName}, mPid = ${hotOpenTVLogin?.mPid}"
                        )
                    }
                }
            }
        }

        // Two observers watch the filtered list: this one repaints the channel list, the other is
        // a HotOpenTvChannelListObserver bound to this activity.
        viewModel?.m3uListHotFiltered?.observe(this@HotOpenTvActivity) {
            findViewById<RecyclerView>(R.id.channels_list)?.adapter?.notifyDataSetChanged()
        }
        viewModel?.m3uListHotFiltered?.observe(this, HotOpenTvChannelListObserver(this) as Observer<List<M3UItem>>)

        try {
            // Treats each new value as a channel choice. A name that differs from currentChannel,
            // ignoring case and surrounding spaces, asks for a stream URL when the item is marked
            // as a HotOpenTV channel with an id, then records the name; a null name is stored as
            // the text "null". Choosing the channel already recorded enlarges the player instead.
            viewModel?.currentChannel?.observe(this@HotOpenTvActivity) {
                Log.d("HotOpenTV", "currentChannel = $currentChannel")
                Log.i("HotOpenTV", "nextChannel = ${it.channelName}")
                nextChannel = it.channelName?.trim()
                Log.w(
                    "HotOpenTV",
                    "!currentChannel.equals(nextChannel) = ${
                        !currentChannel.equals(nextChannel, ignoreCase = true)
                    }"
                )
                if (!currentChannel.equals(nextChannel, ignoreCase = true)) {
                    if (it.isHotOpenTV() == true) {
                        if (it.channelID != null) {
                            hotOpenTV?.getStreamURL(
                                hotOpenTVLogin?.homeID,
                                hotOpenTVLogin?.mPid,
                                it.channelID!!,
                                this@HotOpenTvActivity
                            )
                        }
                    }
                    currentChannel = it.channelName?.trim().toString()
                } else {
                    if (!isFoolscreen) {
                        Log.d("HotOpenTV", "if (!isFoolscreen) {fullscreen()}")
                        fullscreen()
                    }
                }
            }
        } catch (iae: IllegalArgumentException) {
            iae.printStackTrace()
        }
    }

    /**
     * Releasing the player, cancelling the fullscreen timer and clearing
     * ChannelManager.epgOnLayout happen before finish(), so leaving the foreground ends this
     * activity rather than keeping it stopped.
     */
    override fun onStop() {
        try {
            findViewById<ViewPlayer>(R.id.player_view).releaseView()
            handlerM3U?.removeCallbacks(delayedFullscreen)
            ChannelManager.epgOnLayout.postValue(false)
        } catch (event: Exception) {
            event.printStackTrace()
        }
        hotOpenTV?.shutDown()
        finish()
        super.onStop()
    }

    /**
     * Acts only when some view has focus, because its window token is needed to hide the keyboard.
     */
    fun hideKeyboard() {
        currentFocus?.let {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /**
     * Handles only key-down events; key-up and null events go straight to the default dispatch.
     * Each key-down restarts the ten-second fullscreen timer, except while the EPG grid is shown,
     * where the timer stays off.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event?.action == KeyEvent.ACTION_DOWN) {
            handlerM3U?.removeCallbacks(delayedFullscreen)
            if (findViewById<Group>(R.id.group_epg).visibility != View.VISIBLE) {
                handlerM3U?.postDelayed(delayedFullscreen, 10000)
            }


            Log.d("OnKeyDown", " event.keyCode ${event.keyCode}")
            when (event.keyCode) {
                KeyEvent.KEYCODE_UNKNOWN -> {
                    // left to the default dispatch below
                }

                // In fullscreen, Back returns to the small player and the down event is not passed
                // to the default dispatch. With the EPG open, Back closes it, scrolls the grid to
                // the top and restarts the timer. Otherwise the default handling runs.
                KeyEvent.KEYCODE_BACK -> {
                    try {
                        if (isFoolscreen) {
                            smallScreen()
                            return false
                        }
                        if (findViewById<Group>(R.id.group_epg).visibility == View.VISIBLE) {
                            findViewById<LinearLayout>(R.id.epg_show_button).visibility = View.VISIBLE
                            findViewById<Group>(R.id.group_epg).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.epg_grid).scrollTo(0, 0)
                            handlerM3U?.postDelayed(delayedFullscreen, 10000)
                            return true
                        }
                    } catch (event: Exception) {
                        event.printStackTrace()
                    }
                }

                // Outside fullscreen, a focused search button or field is clicked directly;
                // otherwise the focused view is clicked and the EPG closed, and all three cases
                // consume the key. In fullscreen, Enter switches subtitles and then falls through
                // to the default dispatch.
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    Log.d("OnKeyDown", "right")
                    if (!isFoolscreen) {
                        if (currentFocus?.id == findViewById<ImageView>(R.id.search_channel_btn).id)
                        {
                            findViewById<ImageView>(R.id.search_channel_btn).performClick()
                            return true
                        }
                        if (currentFocus?.id == findViewById<EditText>(R.id.search_channel_et).id)
                        {
                            findViewById<EditText>(R.id.search_channel_et).performClick()
                            return true
                        }
                        Log.d("OnKeyDown", "pdwfhvo}")
                        currentFocus?.performClick()
                        findViewById<Group>(R.id.group_epg).visibility = View.GONE
                        Log.i("HotOpenTV", "dispatchKeyEvent: currentChannel -> $currentChannel nextChannel -> $nextChannel")
                        return true
                    }
                    else {
                        findViewById<ViewPlayer>(R.id.player_view).changeSubtitles()
                    }
                }

                // Opens the EPG. The timer is cancelled so the guide stays up, the timeline and
                // grid return to their default offset, and the grid scrolls to the first fully
                // visible channel row so both lists line up. In fullscreen the key only shows the
                // player title.
                KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_TV_CONTENTS_MENU, KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU -> {
                    if (!isFoolscreen) {
                        handlerM3U?.removeCallbacks(delayedFullscreen)
                        findViewById<LinearLayout>(R.id.epg_show_button).visibility = View.GONE
                        findViewById<Group>(R.id.group_epg).visibility = View.VISIBLE
                        val adapter = findViewById<RecyclerView>(R.id.epg_grid)?.adapter
                        if (adapter != null) {
                            findViewById<TimelineView>(R.id.timeline_view).setDefault()
                            (adapter as EPGAdapter).setDefault()
                            (findViewById<RecyclerView>(R.id.channels_list).layoutManager as LinearLayoutManager?)?.let {
                                val pos = it.findFirstCompletelyVisibleItemPosition()
                                Log.d("EPGOnLayout", " pos $pos")
                                findViewById<RecyclerView>(R.id.epg_grid).scrollToPosition(pos)
                            }
                        }
                    } else {
                        findViewById<ViewPlayer>(R.id.player_view).showTitle()
                    }
                }

                KeyEvent.KEYCODE_CAPTIONS -> {
                    findViewById<ViewPlayer>(R.id.player_view).changeSubtitles()
                }

                // Page and channel keys are replayed as D-pad moves off the main thread
                KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    // The key is replayed as a D-pad press. sendKeyDownUpSync must not run on the
                    // main thread, so it is sent from a background task, and the press comes back
                    // through dispatchKeyEvent.
                    doAsync {
                        Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_DOWN)
                    }
                }
                KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_CHANNEL_UP -> {
                    doAsync {
                        Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_UP)
                    }
                }

                // Key codes 7 to 16 are KEYCODE_0 through KEYCODE_9, each passed to move() as its
                // digit; these keys still reach the default dispatch.
                7 -> move(0)
                8 -> move(1)
                9 -> move(2)
                10 -> move(3)
                11 -> move(4)
                12 -> move(5)
                13 -> move(6)
                14 -> move(7)
                15 -> move(8)
                16 -> move(9)

                // With the EPG open, Left shifts the grid and the timeline by -10 together so they
                // stay in step; in fullscreen it shows the title. The key is always consumed, so
                // focus never moves left.
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (!isFoolscreen) {
                        if (findViewById<Group>(R.id.group_epg).visibility == View.VISIBLE) {
                            findViewById<RecyclerView>(R.id.epg_grid)?.adapter?.let {
                                (it as EPGAdapter).scrollEpg(-10)
                                findViewById<TimelineView>(R.id.timeline_view).scrollTimeline(-10)
                            }
                        }
                    } else {
                        findViewById<ViewPlayer>(R.id.player_view).showTitle()
                    }
                    return true
                }

                // Right scrolls an open EPG by 10 or opens it the way the menu key does; in
                // fullscreen it shows the title. The key is not consumed, so default focus
                // movement also runs.
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (!isFoolscreen) {
                        if (findViewById<Group>(R.id.group_epg).visibility == View.VISIBLE) {
                            findViewById<RecyclerView>(R.id.epg_grid)?.adapter?.let {
                                (it as EPGAdapter).scrollEpg(10)
                                findViewById<TimelineView>(R.id.timeline_view).scrollTimeline(10)
                            }
                        } else {
                            handlerM3U?.removeCallbacks(delayedFullscreen)
                            findViewById<LinearLayout>(R.id.epg_show_button).visibility =
                                View.GONE
                            findViewById<Group>(R.id.group_epg).visibility = View.VISIBLE
                            val adapter = findViewById<RecyclerView>(R.id.epg_grid)?.adapter
                            if (adapter != null) {
                                findViewById<TimelineView>(R.id.timeline_view).setDefault()
                                (adapter as EPGAdapter).setDefault()
                                (findViewById<RecyclerView>(R.id.channels_list).layoutManager as LinearLayoutManager?)?.let {
                                    val pos = it.findFirstCompletelyVisibleItemPosition()
                                    Log.d("EPGOnLayout", " pos $pos")
                                    findViewById<RecyclerView>(R.id.epg_grid).scrollToPosition(pos)
                                }
                            }
                        }
                    } else {
                        findViewById<ViewPlayer>(R.id.player_view).showTitle()
                    }
                }

                else -> {
                    // Any other key, D-pad up and down included, leaves fullscreen and is
                    // consumed.
                    if (isFoolscreen) {
                        smallScreen()
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Disabling the CHANGING transition makes the jump to full size immediate; smallScreen
     * re-enables it so the return is animated.
     */
    private fun fullscreen() {
        isFoolscreen = true
        findViewById<LinearLayout>(R.id.epg_show_button).visibility = View.GONE
        findViewById<Group>(R.id.group_epg).visibility = View.GONE
        findViewById<ViewPlayer>(R.id.player_view).layoutTransition.disableTransitionType(
            LayoutTransition.CHANGING
        )
        findViewById<ViewPlayer>(R.id.player_view).layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Puts back the params saved in onCreate and shows the EPG button again; the EPG group itself
     * stays hidden until it is opened.
     */
    private fun smallScreen() {
        findViewById<ViewPlayer>(R.id.player_view).layoutTransition.enableTransitionType(
            LayoutTransition.CHANGING
        )
        findViewById<ViewPlayer>(R.id.player_view).layoutParams = origPar
        findViewById<LinearLayout>(R.id.epg_show_button).visibility = View.VISIBLE
        isFoolscreen = false
    }

    /**
     * shutDown runs before the try so the client stops even if a later step throws; an exception
     * from unregistering or releasing is printed.
     */
    override fun onDestroy() {
        hotOpenTV?.shutDown()
        try {
            handlerM3U?.removeCallbacks(delayedFullscreen)
            unregisterReceiver(broadcastReceiverNetflix)
            unregisterReceiver(ticReceiver)
            findViewById<ViewPlayer>(R.id.player_view).releaseView()
        } catch (event: Exception) {
            event.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Dispatches on the client's request type: "1" full login, "2" silent login, "3" stream URL,
     * "7" channel list. Any other type only logs the item count.
     */
    override fun onSuccess(requestType: String, response: JSONObject) {
        when (requestType) {
            "1" -> {
                // The reply is saved as the auth file so later launches take the silent path, then
                // a silent login follows at once with the new ids.
                Log.e("HotOpenTV", "FULL_LOGIN")
                hotOpenTVLogin = StringManager.gson.fromJson(
                    response.toString(),
                    HotOpenTVLogin::class.java
                )
                val authFile = File(getExternalFilesDir(null), HotAuthPath)
                if (!authFile.exists()) {
                    authFile.parentFile.mkdirs()
                    authFile.createNewFile()
                    Log.i("HotOpenTV", "authFile created")
                }
                authFile.writeText(response.toString())
                hotOpenTV?.let {
                    it.silentLogin(hotOpenTVLogin?.homeID, hotOpenTVLogin?.mpName, hotOpenTVLogin?.mPid, this)
                }
                Log.v("HotOpenTV", "silentLogin() from FULL_LOGIN_NUMBER")
                Log.w("HotOpenTV", "FULL_LOGIN: $response")
                onFailedCount = 0
            }

            "2" -> {
                onSilentLoginSuccess(requestType, response, "homeID = ${hotOpenTVLogin?.homeID}, mpName = ${hotOpenTVLogin?.mpName}, mPid = ${hotOpenTVLogin?.mPid}")
            }

            "3" -> {
                // The stream URL is the reply's "response" field; JSONObject.get throws if that
                // key is missing.
                val streamUrl = response.get("response").toString()
                Log.d("HotOpenTV", "START_STREAM: $streamUrl")
                findViewById<ViewPlayer>(R.id.player_view).play(streamUrl)
                val channelNumber = viewModel?.currentChannel?.value?.channelNumber
                val channelName = viewModel?.currentChannel?.value?.channelName
                val channelLogo = viewModel?.currentChannel?.value?.logoURL
                val channelEpg = epgCache?.allEPG?.get(viewModel?.currentChannel?.value?.getmEpgId())
            }

            "7" -> {
                Log.e("HotOpenTV", "CHANNEL_LIST")
                // A reply without "services" makes get throw; that is caught and leaves an empty
                // string, which Gson parses to null, so the loop below does nothing.
                val channelList = try {
                    response.get("services")?.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
                val epgIdList = ArrayList<String>()

                channelListResponse = StringManager.gson.fromJson(channelList, ChannelList::class.java)
                channelListResponse?.forEach {
                    Log.v("HotOpenTV", it.technical.title)
                }

                Log.i("HotOpenTV", "channelListRespnse.size = ${channelListResponse?.size}")
                val hotList = viewModel?.m3uListHot?.value
                // For each M3U name, every service whose title contains it, ignoring case, becomes
                // a channel: "News" matches both "News 1" and "news HD", giving two items. A
                // service matching two names is added twice. The id is the service's
                // networkLocation with "rolling_buffer/" removed, and the programme request uses
                // its editorial id.
                hotList?.forEachIndexed { index, m3uItem ->
                    Log.w("EPGG", "index = $index")
                    m3uItem.channelName?.let { name ->
                        channelListResponse
                            ?.filter { it.technical.title.contains(name, true) }
                            ?.forEach { channelListItem ->
                            val chId = channelListItem.technical.networkLocation
                                .replace("rolling_buffer/", "")
                            epgIdList.add(chId)
                            val chName = channelListItem.technical.title.trim()
                            val chLogo =
                                "https://playapplication.hot.net.il/_media/ChannelLogo/${channelListItem.technical.id}_xxxhdpi.png"
                            val epgId = channelListItem.editorial.id
                            val locale = channelListItem.locale

                            val epgIds = ArrayList<String>()
                            epgIds.add(epgId)
                            Log.i("HotOpenTV", "epgID = $epgId")

                            // the channel list is refreshed once the last channel's programmes arrive
                            val isLastChannel = index == hotList.size - 1
                            // Each programme request gets its own callback so the last-channel
                            // flag travels with it. The flag is true for every service matched by
                            // the final M3U item; if that item matches nothing, no programme reply
                            // triggers the refresh. 100 is passed as given.
                            hotOpenTV?.getProgramList(
                                hotOpenTVLogin?.homeID,
                                hotOpenTVLogin?.mPid,
                                locale,
                                epgIds,
                                100,
                                object : OpenTVCallback {
                                    override fun onSuccess(requestType: String, response: JSONObject) {
                                        onGetProgrammesSuccess(requestType, response, isLastChannel)
                                    }

                                    override fun onFailed(requestType: String, errorText: String) {
                                        onGetProgrammesFailed(requestType, errorText)
                                    }
                                }
                            )

                            Log.i("HotOpenTV", "hotOpenTvM3uItemList.add -> $chName")

                            hotOpenTvM3uItemList.add(
                                M3UItem().apply {
                                    channelID = chId
                                    channelName = chName
                                    setHotOpenTV(true)
                                    channelNumber = (++chNumber).toString()
                                    logoURL = chLogo
                                    setmEpgId(epgId)
                                }
                            )
                        }
                    }
                }
                // The whole accumulated list is handed over, including items from earlier replies.
                onChannelSelected?.invoke(hotOpenTvM3uItemList)
            }
        }
        Log.i("HotOpenTV", "hotOpenTvM3uItemList.size = ${hotOpenTvM3uItemList.size}")
    }

    /**
     * Converts a programme reply into Result rows and files them in the view model's EPG cache.
     * Times arrive in seconds: a start of 1,000,000 becomes 1,000,000,000 ms, minus 10,800,000
     * gives 989,200,000 ms, which is then formatted in the device zone.
     */
    fun onGetProgrammesSuccess(requestType: String?, response: JSONObject, isUpdateChannelsList: Boolean) {
        Log.e("HotOpenTV", "PROGRAM_LIST = $response")
        val hotEpg = StringManager.gson.fromJson(response.toString(), EpgHot::class.java)
        val epgListInit = ArrayList<Result>()
        hotEpg.programmes?.forEach {
            val chId = it.serviceRef
            val synops = it.synopsis
            val epgStartTime = sdf.format(Date(it.period.start * 1000L - timeDifference))
            val epgEndTime = sdf.format(Date(it.period.end * 1000L - timeDifference))
            val title = it.title
            Log.i("Timestamp", "it.period.start = ${it.period.start}")
            Log.i("Timestamp", "it.period.end = ${it.period.end}")

            val epgToAdd =
                Result(
                    channel = chId,
                    description = synops,
                    start = epgStartTime,
                    stop = epgEndTime,
                    title = title,
                )
            epgListInit.add(epgToAdd)
            Log.w("HotOpenTV", "Result = $epgToAdd")
        }

        // Empty replies leave the cache untouched and skip the refresh. The list is keyed by the
        // first programme's serviceRef, so all programmes in one reply are filed under that
        // channel and replace its earlier entry. Assigning the same cache object back to the
        // LiveData value notifies its observers.
        if (epgListInit.isNotEmpty()) {
            with(EpgList(null, null, null, epgListInit)) {
                val epgCacheValue = viewModel?.epgCache?.value
                epgCacheValue?.allEPG?.put(results?.get(0)?.channel.toString(), this)
                Log.v("EPGG", "epgCache = ${viewModel?.epgCache?.value}")
                Log.d("EPGG", "put -> ${results?.get(0)?.channel} : $this")
                viewModel?.epgCache?.value = epgCacheValue
            }
            if (isUpdateChannelsList) {
                findViewById<RecyclerView>(R.id.channels_list)?.adapter?.notifyDataSetChanged()
                Log.i("EPGG", "channels_list updated")
            }
        }
        Log.i("HotOpenTV", "PROGRAM_LIST: epgFile saved")
        Log.i("HotOpenTV", "hotOpenTvM3uItemList.size = ${hotOpenTvM3uItemList.size}")
    }

    /**
     * Replaces the login ids, requests the channel list only when the M3U names differ from
     * viewModel.channelNameList, and resets the failure counter.
     */
    private fun onSilentLoginSuccess(requestType: String, response: JSONObject, toServer: String?) {
        Log.e("HotOpenTV", "SILENT_LOGIN")
        hotOpenTVLogin = StringManager.gson.fromJson(
            response.toString(),
            HotOpenTVLogin::class.java
        )
        Log.v("HotOpenTV", "SILENT_LOGIN: listFromM3uFile == viewModel?.channelNameList -> ${listFromM3uFile == viewModel?.channelNameList}")
        if (listFromM3uFile != viewModel?.channelNameList) {
            hotOpenTV?.getChannelList(
                hotOpenTVLogin?.homeID,
                hotOpenTVLogin?.mPid,
                this@HotOpenTvActivity
            )
            Log.v("HotOpenTV", "getChannelList() from SILENT_LOGIN_NUMBER")
        }
        onFailedCount = 0
        Log.w("HotOpenTV", "SILENT_LOGIN: $response")

        val str = response.toString()

        val result = "From server: $str"
        val allResult = "To server: $toServer\n$result"
    }

    /**
     * Turns the request type into a label for the log, then matches known server messages by
     * substring.
     */
    override fun onFailed(requestType: String, errorText: String) {
        Log.e("HotOpenTV", "onFailedCount = $onFailedCount")
        val type = when (requestType) {
            "1" -> "FULL_LOGIN"
            "2" -> "SILENT_LOGIN"
            "3" -> "START_STREAM"
            "7" -> "CHANNEL_LIST"
            "8" -> "PROGRAM_LIST"

            else -> ""
        }
        var messageFromServer = when {
            errorText.contains("The account has exceeded the number of connected clients. Please, review your profile data") -> {
                "Check the connected devices/ remove unrequired devices in the admin page"
            }

            // Credential errors retry login: with onFailedCount at 0 or 1 a silent login runs, at
            // 2 a full login runs, and from 3 on nothing is retried. The counter rises each time,
            // and only a login success sets it back to 0.
            errorText.contains("One or more credentials are not identified by the system. Please, check them and try again") -> {
                when {
                    onFailedCount == 2 -> {
                        hotOpenTV?.login(viewModel?.homeID, viewModel?.mpName, this)
                        Log.v(
                            "HotOpenTV",
                            "fullLogin() from \"One or more credentials are not identified by the system. Please, check them and try again\""
                        )
                    }

                    onFailedCount < 2 -> {
                        hotOpenTV?.silentLogin(
                            hotOpenTVLogin?.homeID,
                            hotOpenTVLogin?.mpName,
                            hotOpenTVLogin?.mPid,
                            this@HotOpenTvActivity
                        )
                        Log.v(
                            "HotOpenTV",
                            "silentLogin() from \"One or more credentials are not identified by the system. Please, check them and try again\""
                        )
                    }
                }
                onFailedCount++
                "Check credentials and return to login"
            }

            // For this message no login request is made here; only the logged label changes.
            errorText.contains("Please, return to login") -> {
                "Go to full login"
            }

            // Shows the server's message as a long toast before logging.
            errorText.contains("Something went wrong. Please, try again later") -> {
                Toast.makeText(
                    this,
                    "Something went wrong. Please, try again later",
                    Toast.LENGTH_LONG
                )
                    .show()
                "Try later"
            }

            else -> errorText
        }
        Log.e("HotOpenTV", "onFailed: $type: $messageFromServer")
    }

    /**
     * Follows onFailed for programme requests and shares its counter, except that "Please, return
     * to login" also starts a full login. errorText must not be null, because the !! throws
     * otherwise.
     */
    fun onGetProgrammesFailed(requestType: String?, errorText: String?) {
        Log.e("HotOpenTV", "onFailedCount = $onFailedCount")
        val type = when (requestType) {
            "1" -> "FULL_LOGIN"
            "2" -> "SILENT_LOGIN"
            "3" -> "START_STREAM"
            "7" -> "CHANNEL_LIST"
            "8" -> "PROGRAM_LIST"

            else -> ""
        }
        val messageFromServer = when {
            errorText!!.contains("The account has exceeded the number of connected clients. Please, review your profile data") -> {
                "Check the connected devices/ remove unrequired devices in the admin page"
            }

            errorText.contains("One or more credentials are not identified by the system. Please, check them and try again") -> {
                when {
                    onFailedCount == 2 -> {
                        hotOpenTV?.login(viewModel?.homeID, viewModel?.mpName, this)
                        Log.v(
                            "HotOpenTV",
                            "fullLogin() from \"One or more credentials are not identified by the system. Please, check them and try again\""
                        )
                    }

                    onFailedCount < 2 -> {
                        hotOpenTV?.silentLogin(
                            hotOpenTVLogin?.homeID,
                            hotOpenTVLogin?.mpName,
                            hotOpenTVLogin?.mPid,
                            this@HotOpenTvActivity
                        )
                        Log.v(
                            "HotOpenTV",
                            "silentLogin() from \"One or more credentials are not identified by the system. Please, check them and try again\""
                        )
                    }
                }
                onFailedCount++
                "Check credentials and return to login"
            }

            errorText.contains("Please, return to login") -> {
                hotOpenTV?.login(viewModel?.homeID, viewModel?.mpName, this@HotOpenTvActivity)
                Log.v("HotOpenTV", "fullLogin() from \"Please, return to login\"")
                "Go to full login"
            }

            errorText.contains("Something went wrong. Please, try again later") -> {
                Toast.makeText(
                    this,
                    "Something went wrong. Please, try again later",
                    Toast.LENGTH_LONG
                )
                    .show()
                "Try again"
            }

            else -> errorText
        }
        Log.e("HotOpenTV", "onFailed: $type: $messageFromServer")
    }
}
