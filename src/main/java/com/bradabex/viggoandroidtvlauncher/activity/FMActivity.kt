/*
 * Runs a TV channel screen that logs into the HotOpenTV service, turns its channel list into M3U
 * items and plays the chosen stream in the ViewPlayer. The shared openTVCallback chains the steps:
 * a full login saves its JSON response to a file and starts a silent login, a silent login asks
 * for the channel list when the view model's list is empty, and a stream reply is played at once.
 * onCreate picks the first step: a full login when no saved file exists, otherwise a silent login
 * with the saved values. Remote-control keys drive typed channel numbers, scrolling of the EPG
 * grid and timeline, and switching the player between fullscreen and its original layout. A
 * main-thread Handler runs the delayed tasks, and two broadcast receivers are registered in
 * onCreate and unregistered in onDestroy.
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
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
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
import com.bradabex.viggoandroidtvlauncher.manager.EPGManager
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgCache
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.ChannelList
import com.bradabex.viggoandroidtvlauncher.model.hotOpenTV.HotOpenTVLogin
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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onFocusChange
import org.json.JSONObject

class FMActivity : BaseActivity<MyViewModel>() {

    /**
     * Pins the zone to UTC, so text is parsed or formatted as UTC whatever zone the device uses.
     */
    val dataFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    /**
     * No zone is set, so times are shown in the device's default zone.
     */
    val dataFormatToShow = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Used with dataFormatCorner in onCreate to fill the day and date labels once, when the
     * activity is created; they are not refreshed here.
     */
    val dataFormatDay = SimpleDateFormat("EEEE", Locale.getDefault())
    val dataFormatCorner = SimpleDateFormat("MMM dd,yyyy", Locale.getDefault())
    var epgManager: EPGManager? = null
    var epgCache: EpgCache? = null
    /**
     * Digits typed so far for a channel jump, built up by move and shown in channelNumberInput.
     */
    var moveToChannel: String = ""
    val scope = CoroutineScope(Job() + Dispatchers.IO)
    var handlerM3U: Handler? = null

    /**
     * Running counter for numbering channels built in the channel-list branch of openTVCallback;
     * it is never reset here, so a second list reply goes on numbering from the last value.
     */
    var chNumber: Int = 0

    var hotOpenTV: HotOpenTV? = null

    var hotOpenTVLogin: HotOpenTVLogin? = null
    var channelListResponse: ChannelList? = null
    var dialog: AlertDialog? = null

    /**
     * Gathers every channel item built from list replies; the whole list is handed to
     * onChannelSelected.
     */
    val hotOpenTvM3uItemList = ArrayList<M3UItem>()
    var onChannelSelected: ((List<M3UItem>) -> Unit)? = null
    private var currentChannel: String = ""
    var netflixReminderAlertDialog: AlertDialog? = null
    /**
     * Counts silent-login retries after a credential error; onFailed turns to a full login when it
     * reaches 2, and a successful silent login sets it back to 0.
     */
    private var onFailedCount = 0



    /**
     * Appends a digit to the pending channel number when the result stays within the channel
     * count, and otherwise starts over with that digit alone. With 120 channels and "1" pending,
     * pressing 2 gives "12", which is kept; pressing 5 next tests "125", which is over 120, so the
     * number becomes "5". Either way the jump runnable is posted again.
     */
    fun move(number: Int) {
        // Cancelling first means each keypress restarts the 1500 ms wait, so a multi-digit number
        // runs the jump only once, after the last digit.
        handlerM3U?.removeCallbacks(moveToChannelRunnable)
        val s = moveToChannel + number

        // The upper bound is the item count of the channels_list adapter. If that adapter is
        // missing or is not an M3UListAdapter2, the bound is 0 and every digit takes the else
        // branch.
        if (Integer.parseInt(s) > 0 && Integer.parseInt(s) <= ((findViewById<RecyclerView>(R.id.channels_list).adapter as? M3UListAdapter2)?.itemCount ?: 0)) {
            // Only this branch makes the input label visible; the else branch updates its text but
            // leaves its visibility as it is.
            findViewById<TextView?>(R.id.channelNumberInput)?.isVisible = true
            moveToChannel+=number
            handlerM3U?.postDelayed(moveToChannelRunnable, 1500)
        } else {
            moveToChannel = number.toString()
            handlerM3U?.postDelayed(moveToChannelRunnable, 1500)
        }
        findViewById<TextView?>(R.id.channelNumberInput)?.text = moveToChannel
    }

    /**
     * Holds a reference to this activity; handlerM3U posts it after digit input.
     */
    private val moveToChannelRunnable = MoveToChannelRunnable(this)

    /**
     * Registered in onCreate for ACTION_TIME_TICK, which the system sends once a minute.
     */
    val updateReceiver: BroadcastReceiver = UpdateReceiver()

    /**
     * Shows the sign-out reminder as a dialog that can appear over other apps. Any earlier
     * reminder dialog is dismissed first, so only one is on screen at a time.
     */
    private val broadcastReceiverNetflix = object : NetflixReminderReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("ReceiverNetflix", "onreceive")
            try {
                netflixReminderAlertDialog?.dismiss()
                AlertDialog.Builder(this@FMActivity, R.style.AlertDialogCustom1)
                        .setMessage(DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.language?.getLocalizedText(context))
                        .setTitle(DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.title)
                        .setPositiveButton(resources.getString(R.string.ok), NetflixReminderClickListener(context)).create().also {
                            // From API 26 an overlay window must use TYPE_APPLICATION_OVERLAY;
                            // older releases use TYPE_SYSTEM_ALERT.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                it.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                            } else {
                                it.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                            }
                            it.show()
                        }.also {
                            netflixReminderAlertDialog = it
                        }
            } catch (e: Exception) {
                // Any exception from building or showing the dialog is only printed, and
                // super.onReceive below still runs.
                e.printStackTrace()
            }
            super.onReceive(context, intent)
        }
    }


    /**
     * Returns the dialog without showing it. Because it cannot be cancelled, only the OK button
     * closes it, and OK also dismisses whatever dialog the dialog field holds.
     */
    private fun showAlertDialog(title: String, content: String): AlertDialog {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(content).setCancelable(false).setPositiveButton("OK") { di, _ ->
            di.dismiss()
            dialog?.dismiss()
        }
        val alertDialog = builder.create()
        return alertDialog
    }

    /**
     * Stops the HotOpenTV client and closes any dialog still showing whenever the activity leaves
     * the foreground.
     */
    override fun onPause() {
        super.onPause()
        hotOpenTV?.shutDown()
        dialog?.apply {
            if (isShowing) {
                dialog?.dismiss()
            }
        }

    }

    /**
     * Asks for the stream address using the homeID and mPid of the stored login; the reply arrives
     * in the "3" branch of openTVCallback, which plays it.
     */
    private fun getStreamUrl(channelId: String) {
        if (hotOpenTV != null) {
            hotOpenTV?.getStreamURL(hotOpenTVLogin?.homeID, hotOpenTVLogin?.mPid, channelId, openTVCallback)
        }
    }

    /**
     * Snapshot of the player's layout params taken in onCreate, so smallScreen can put back the
     * layout that fullscreen replaced.
     */
    var origPar: ConstraintLayout.LayoutParams? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both receivers are registered here and unregistered in onDestroy.
        registerReceiver(broadcastReceiverNetflix, IntentFilter("com.bradabex.viggoandroidtvlauncher.NETFLIX_REMINDER_BROADCAST"))
        registerReceiver(updateReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
        setContentView(R.layout.activity_f_m)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        viewModel = ViewModelProviders.of(this).get(MyViewModel::class.java)
        findViewById<ImageView>(R.id.search_channel_btn).apply {
            isFocusable = false
        }
        // Created on the main thread, so it runs the digit-jump and delayed-fullscreen tasks on
        // the main looper.
        handlerM3U = Handler()
        findViewById<TextView>(R.id.iptv_day).text = dataFormatDay.format(Date())
        findViewById<TextView>(R.id.iptv_date).text = dataFormatCorner.format(Date())


        // Whenever the stream header changes, sets up DRM on the player if it has a license URL:
        // with the default setup when there is no token, or with the token when there is one.
        viewModel?.m3uHead?.observe(this, Observer {
            it.apply {
                Log.d("dddrm", "head.drmLicenseUrl? ${drmLicenseUrl}")
                drmLicenseUrl?.let { drmLicenseUrl ->
                    if (drmToken == null) {
                        findViewById<ViewPlayer>(R.id.player_view).initDefaultDrm(drmLicenseUrl)
                    } else {
                        findViewById<ViewPlayer>(R.id.player_view).initDrm(drmLicenseUrl, drmToken!!)
                    }

                }
            }

        })
        // Must come after setContentView so the view exists. The cast assumes the player's parent
        // is a ConstraintLayout.
        origPar = (findViewById<ViewPlayer>(R.id.player_view).layoutParams) as ConstraintLayout.LayoutParams


        findViewById<ImageView>(R.id.search_channel_btn).apply {
            // A click hides the keyboard and then asks it to show for the search field.
            val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            setOnClickListener {
                imm.hideSoftInputFromWindow(windowToken, 0)
                imm.showSoftInput(this@FMActivity.findViewById<EditText>(R.id.search_channel_et), 0)
            }
        }.onFocusChange { view, hasFocus ->
            if (hasFocus) {
                // Focus changes only switch colours: accent background with a black tint when
                // focused, and translucent white with a white tint when not.
                findViewById<ImageView>(R.id.search_channel_btn).apply {
                    setBackgroundColor(ContextCompat.getColor(this@FMActivity, R.color.colorAccent))
                    setColorFilter(ContextCompat.getColor(this@FMActivity, R.color.black))
                }
            } else {
                findViewById<ImageView>(R.id.search_channel_btn).apply {
                    setBackgroundColor(ContextCompat.getColor(this@FMActivity, R.color.white_28))
                    setColorFilter(ContextCompat.getColor(this@FMActivity, R.color.white))
                }
            }
        }


        Log.d("HotOpenTV", "viewModel?.homeID?.value = ${viewModel?.homeID}")
        Log.d("HotOpenTV", "viewModel?.mpName?.value = ${viewModel?.mpName}")


        // A saved login file means a silent login with its stored homeID, mpName and mPid can be
        // tried; without it a full login uses the view model's homeID and mpName.
        hotOpenTV = HotOpenTV(applicationContext)
        val myFile = File(getExternalFilesDir(null), HotAuthPath)
        if (!myFile.exists()) {
            hotOpenTV?.login(viewModel?.homeID, viewModel?.mpName, openTVCallback)


        } else {

            // The use block closes the JsonReader, and with it the FileReader, once Gson has read
            // the saved login.
            hotOpenTVLogin = JsonReader(FileReader(myFile)).use { StringManager.gson.fromJson<HotOpenTVLogin>(it, HotOpenTVLogin::class.java) }

            hotOpenTV?.silentLogin(hotOpenTVLogin?.homeID, hotOpenTVLogin?.mpName, hotOpenTVLogin?.mPid, openTVCallback)
        }



        // Channel list updates go to ChannelListObserver, which is given this activity.
        viewModel?.m3uListFM?.observe(this, ChannelListObserver(this) as Observer<List<M3UItem>>)

        // LiveData.observe throws IllegalArgumentException when the same observer is already
        // attached with a different owner; that case is only printed.
        try {
            viewModel?.currentChannel?.observe(this, CurrentChannelObserver(this))
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

    }

    /**
     * Releases the player, stops the pending fullscreen task, marks the EPG as not on layout and
     * shuts the client down. It then calls finish, so the activity ends whenever it is stopped.
     */
    override fun onStop() {
        try {
            findViewById<ViewPlayer>(R.id.player_view).releaseView()
            handlerM3U?.removeCallbacks(delayedFullscreen)
            ChannelManager.epgOnLayout.postValue(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        hotOpenTV?.shutDown()
        finish()
        super.onStop()
    }

    /**
     * Does nothing when no view has focus, because the keyboard is hidden through the focused
     * view's window token.
     */
    internal fun hideKeyboard() {
        currentFocus?.apply {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }


    /**
     * Set by fullscreen and cleared by smallScreen; dispatchKeyEvent reads it to choose between
     * fullscreen and normal key handling.
     */
    var isFoolscreen = false
    /**
     * Scheduled 10 s after a key press, except while the EPG group is visible. It returns early
     * while the search field has focus.
     */
    val delayedFullscreen = Runnable {
        currentFocus?.let {
            if (it.id == findViewById<EditText>(R.id.search_channel_et).id) return@Runnable
        }
        // Only the focus checks run; the player is not switched to fullscreen.
        currentFocus?.let {
            it.id == findViewById<ImageView>(R.id.search_channel_btn).id
        }
    }

    /**
     * A true value cancels any pending delayed-fullscreen task.
     */
    val observer = Observer<Boolean> {
        if (it == true) handlerM3U?.removeCallbacks(delayedFullscreen)
    }

    /**
     * Only ACTION_DOWN events are handled here; key-up events and unhandled keys go straight to
     * the default dispatch at the end. A true return consumes the press, and false skips the
     * default dispatch for it.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {

        if (event != null && event.action == KeyEvent.ACTION_DOWN) {

            // Each key press restarts the 10 s idle timer, but a new timer is posted only while
            // the EPG group is hidden.
            handlerM3U?.removeCallbacks(delayedFullscreen)
            if (!findViewById<Group>(R.id.group_epg).isVisible) {
                handlerM3U?.postDelayed(delayedFullscreen, 10000)
            }

                Log.d("OnKeyDown", " event.keyCode ${event.keyCode}")
                when (event.keyCode) {
                    KeyEvent.KEYCODE_CAPTIONS -> {
                        findViewById<ViewPlayer>(R.id.player_view).changeSubtitles()
                    }
                    // Channel up and down are turned into D-pad up and down. Instrumentation's
                    // sync send may not be called on the main thread, so it runs in doAsync, and
                    // the injected keys come back through this method.
                    KeyEvent.KEYCODE_CHANNEL_UP -> {
                        doAsync {
                            Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_UP)
                        }
                    }
                    KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                        doAsync {
                            Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_DOWN)
                        }
                    }
                    // Raw key codes 7 through 16 map to digits 0 through 9 for channel-number
                    // input.
                    7 -> {
                        move(0)
                    }
                    8 -> {
                        move(1)
                    }
                    9 -> {
                        move(2)

                    }
                    10 -> {
                        move(3)

                    }
                    11 -> {
                        move(4)
                    }
                    12 -> {
                        move(5)

                    }
                    13 -> {
                        move(6)

                    }
                    14 -> {
                        move(7)

                    }
                    15 -> {
                        move(8)

                    }
                    16 -> {
                        move(9)

                    }
                    // Ignored here, so it falls through to the default dispatch.
                    KeyEvent.KEYCODE_UNKNOWN -> {



                    }
                    // Outside fullscreen, a focused search button or search field is clicked and
                    // the press consumed; any other focused view is clicked and the EPG group
                    // hidden. In fullscreen the press changes subtitles and then also reaches the
                    // default dispatch.
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        Log.d("OnKeyDown", "right")
                        if (!isFoolscreen) {
                            if (currentFocus?.id == findViewById<ImageView?>(R.id.search_channel_btn)?.id) {
                                findViewById<ImageView?>(R.id.search_channel_btn)?.performClick()
                                return true
                            } else if (currentFocus?.id == findViewById<EditText?>(R.id.search_channel_et)?.id) {
                                findViewById<EditText?>(R.id.search_channel_et)?.performClick()
                                return true
                            } else
                                currentFocus?.performClick()

                            findViewById<Group?>(R.id.group_epg)?.isVisible = false
                            return true
                        }
                        findViewById<ViewPlayer>(R.id.player_view).changeSubtitles()
                    }

                    // Scrolls the EPG grid and the timeline by the same -10 step so they stay in
                    // line. The press is always consumed, so left never moves focus.
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        if (!isFoolscreen) {


                            if (findViewById<Group>(R.id.group_epg).isVisible) {
                                findViewById<RecyclerView?>(R.id.epg_grid)?.apply {
                                    (adapter as EPGAdapter?)?.apply {
                                        scrollEpg(-10)
                                        this@FMActivity.findViewById<TimelineView>(R.id.timeline_view).scrollTimeline(-10)
                                    }


                                }
                            }
                        }
                        return true
                    }
                    // With the EPG open, scrolls the grid and timeline by +10 together. With it
                    // closed, opens it and resets both to their defaults. The press is not
                    // consumed, so the default dispatch still runs.
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (!isFoolscreen) {
                            if (findViewById<Group>(R.id.group_epg).isVisible) {
                                findViewById<RecyclerView?>(R.id.epg_grid)?.apply {
                                    (adapter as EPGAdapter?)?.apply {
                                        scrollEpg(10)
                                        this@FMActivity.findViewById<TimelineView>(R.id.timeline_view).scrollTimeline(10)
                                    }
                                }


                            } else {
                                // Cancelled because the EPG is about to show; while it is visible,
                                // key presses post no new timer.
                                handlerM3U?.removeCallbacks(delayedFullscreen)
                                findViewById<LinearLayout>(R.id.epg_show_button).isVisible = false

                                findViewById<Group>(R.id.group_epg).isVisible = true
                                findViewById<RecyclerView?>(R.id.epg_grid)?.apply {
                                    (adapter as EPGAdapter?)?.apply {
                                        this@FMActivity.findViewById<TimelineView>(R.id.timeline_view).setDefault()
                                        setDefault()

                                        this@FMActivity.findViewById<RecyclerView?>(R.id.channels_list)?.apply {
                                            (layoutManager as LinearLayoutManager?)?.let {
                                                // Lines the EPG rows up with the first channel row
                                                // that is fully visible in channels_list.
                                                val pos = it.findFirstCompletelyVisibleItemPosition()
                                                Log.d("EPGOnLayout", " pos $pos")
                                                this@FMActivity.findViewById<RecyclerView>(R.id.epg_grid).scrollToPosition(pos)
                                            }


                                        }

                                    }
                                }

                            }
                        }
                    }

                    // In fullscreen, back only restores the small player and skips the default
                    // dispatch, so the activity stays. With the EPG open, back closes it, resets
                    // the grid scroll, shows the EPG button and restarts the idle timer. Otherwise
                    // back goes on to the default dispatch.
                    KeyEvent.KEYCODE_BACK -> {
                        try {
                            if (isFoolscreen) {
                                smallScreen()
                                return false
                            } else if (findViewById<Group>(R.id.group_epg).isVisible) {
                                findViewById<LinearLayout>(R.id.epg_show_button).isVisible = true
                                findViewById<Group>(R.id.group_epg).isVisible = false

                                findViewById<RecyclerView>(R.id.epg_grid)?.scrollTo(0, 0)
                                handlerM3U?.postDelayed(delayedFullscreen, 10000)
                                return true
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    else -> {
                        // In fullscreen any other key returns the player to its original layout
                        // and is consumed.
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
     * Turns off CHANGING animations on the player, then gives it MATCH_PARENT params so it fills
     * the parent, and hides the EPG button. The ViewGroup cast needs the player's layoutTransition
     * to be non-null.
     */
    internal fun fullscreen() {
        isFoolscreen = true

        (findViewById<ViewPlayer>(R.id.player_view) as ViewGroup).layoutTransition.disableTransitionType(LayoutTransition.CHANGING)
        findViewById<ViewPlayer?>(R.id.player_view)?.layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<LinearLayout>(R.id.epg_show_button).isVisible = false
    }

    /**
     * Undoes fullscreen: turns CHANGING animations back on, restores the params saved in onCreate,
     * shows the EPG button again and clears the flag.
     */
    private fun smallScreen() {
        (findViewById<ViewPlayer>(R.id.player_view) as ViewGroup).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        findViewById<ViewPlayer?>(R.id.player_view)?.layoutParams = origPar
        findViewById<LinearLayout>(R.id.epg_show_button).isVisible = true
        isFoolscreen = false
    }




    /**
     * unregisterReceiver throws when a receiver is not registered; that and other cleanup errors
     * are only printed, so super.onDestroy still runs.
     */
    override fun onDestroy() {
        hotOpenTV?.shutDown()
        try {
            handlerM3U?.removeCallbacks(delayedFullscreen)
            unregisterReceiver(broadcastReceiverNetflix)
            unregisterReceiver(updateReceiver)
            findViewById<ViewPlayer>(R.id.player_view).releaseView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * One callback serves every HotOpenTV request. onSuccess chooses its branch by the status
     * string p0, and the login branches pass this same object on to their next request.
     */
    private val openTVCallback: OpenTVCallback = object : OpenTVCallback {
        override fun onSuccess(p0: String, p1: JSONObject) {

            Log.i("HotOpenTV", "p0 = $p0")
            Log.i("HotOpenTV", "JSONObject = $p1")


            when (p0) {
                "1" -> {
                    // Parses the full-login reply and writes its raw JSON to the file onCreate
                    // reads next time, creating missing directories first. It then starts a silent
                    // login with the new values.
                    Log.e("HotOpenTV", "FULL_LOGIN")

                    hotOpenTVLogin = StringManager.gson.fromJson(p1.toString(), HotOpenTVLogin::class.java)
                    val myFile = File(getExternalFilesDir(null), HotAuthPath)
                    if (!myFile.exists()) {
                        myFile.parentFile.mkdirs()
                        myFile.createNewFile()
                    }
                    myFile.writeText(p1.toString())


                    if (hotOpenTV != null) {
                        hotOpenTV?.silentLogin(hotOpenTVLogin?.homeID, hotOpenTVLogin?.mpName, hotOpenTVLogin?.mPid, this)
                    }
                }

                "2" -> {
                    // Stores the silent-login reply and asks for the channel list only when the
                    // view model's list is empty. The success then clears the credential retry
                    // counter.
                    Log.e("HotOpenTV", "SILENT_LOGIN")
                    hotOpenTVLogin = StringManager.gson.fromJson(p1.toString(), HotOpenTVLogin::class.java)

                    if (viewModel?.m3uListFM?.value?.isEmpty()!!) {
                        if (hotOpenTV != null) {
                            hotOpenTV?.getChannelList(hotOpenTVLogin?.homeID, hotOpenTVLogin?.mPid, this)
                        }
                    }

                    onFailedCount = 0

                }

                "3" -> {


                    // The reply's "response" field is used as the stream address and handed
                    // straight to the player.
                    val url = p1["response"].toString()
                    Log.d("HotOpenTV", "NEWStreamUrl = $url")

                    findViewById<ViewPlayer>(R.id.player_view).playVLC(url)

                    var number = viewModel?.currentChannel?.value?.channelNumber
                    var name = viewModel?.currentChannel?.value?.channelName
                    var logo = viewModel?.currentChannel?.value?.logoURL

                    epgCache?.let {
                        it.allEPG?.let {
                            it[viewModel?.currentChannel?.value?.getmEpgId()]?.let {

                            }
                        }
                    }

                }

                "7" -> {

                    // JSONObject.get throws when "services" is absent; the catch then gives an
                    // empty string.
                    Log.e("HotOpenTV", "CHANNEL_LIST")
                    val services = try {
                        p1["services"]?.toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ""
                    }


                    // Gson returns null for empty input, so a missing services field leaves
                    // channelListResponse null and the loop below is skipped.
                    channelListResponse = StringManager.gson.fromJson(services, ChannelList::class.java)


                    Log.i("HotOpenTV", "channelListResponse.size = ${channelListResponse?.size}")



                    channelListResponse?.run {
                        for (item in channelListResponse!!) {
                            // Drops the "rolling_buffer/" part of each network location; only
                            // entries whose result contains "http" become M3U items.
                            val networkLocation = item.technical.networkLocation
                                    .replace("rolling_buffer/", "")

                            val channelId = networkLocation
                            val channelName = item.technical.title
                            Log.i(
                                    "HotOpenTV",
                                    "channelId = $channelId"
                            )
                            if (channelId.contains("http")) {


                                val item1 = M3UItem().apply {
                                    streamURL = channelId
                                    this.channelName = channelName
                                    isHotOpenTV = true
                                    chNumber += 1
                                    channelNumber = "$chNumber"
                                    logoURL =
                                            "https://www.hot.net.il/media/ak5j5ndu/hot_logo.png"
                                }

                                hotOpenTvM3uItemList += item1

                            }

                        }
                    }
                    // Gets the whole list gathered so far, including items from earlier replies,
                    // and is called even when no item was added.
                    onChannelSelected?.run {
                        invoke(hotOpenTvM3uItemList)
                    }

                }

            }

            Log.i("HotOpenTV", "hotOpenTvM3uItemList.size = ${hotOpenTvM3uItemList.size}")

        }

        // Turns known error texts into a toast message and starts a new login where needed; for
        // any other text the toast shows p0. On credential errors the counter goes 0 to 1 and 1 to
        // 2, each time with a silent login; at 2 a full login runs instead and the counter goes
        // back to 0.
        override fun onFailed(p0: String, p1: String) {
            Log.e("HotOpenTV", "onFailed: p0: $p0, p1: $p1")
            var message = p0
            if (p1.contains("The account has exceeded the number of connected clients. Please, review your profile data")) {
                message = "Check the connected devices/ remove unrequired devices in the admin page"
            } else if (p1.contains("One or more credentials are not identified by the system. Please, check them and try again")) {
                if (onFailedCount == 2) {
                    hotOpenTV?.login(viewModel?.homeID, viewModel?.mpName, this)
                    onFailedCount = 0
                    Log.v("HotOpenTV", "fullLogin() from \"One or more credentials are not identified by the system. Please, check them and try again\"")

                } else {
                    hotOpenTV?.silentLogin(hotOpenTVLogin?.homeID, hotOpenTVLogin?.mpName, hotOpenTVLogin?.mPid, this)
                    onFailedCount++
                    Log.v("HotOpenTV", "silentLogin() from \"One or more credentials are not identified by the system. Please, check them and try again\"")

                }


                message = "Check credentials and return to login"
            } else if (p1.contains("Please, return to login")) {
                // Starts a full login at once, without checking or resetting the retry counter.
                hotOpenTV?.login(viewModel?.homeID, viewModel?.mpName, this)
                Log.v("HotOpenTV", "fullLogin() from \"Please, return to login\"")
                message = "Go to full login"
            } else if (p1.contains("Something went wrong. Please, try again later")) {

                message = "Try again"
            }

            Toast.makeText(this@FMActivity, message, Toast.LENGTH_LONG).show()

        }


    }

    /**
     * HotAuthPath is the login file's name, resolved under getExternalFilesDir(null) both when the
     * file is written and when it is read.
     */
    companion object {
        const val TAG = "FMActivity"
        const val HotAuthPath = "hot_auth.json"
    }

}
