/*
 * Runs a TV screen that lists channels beside a scrollable program guide, with a player that
 * switches between a small window and fullscreen. onCreate picks a provider from the launch
 * extras, starts that provider's periodic background work, builds the view model and feeds its
 * LiveData into the channel, guide and category adapters; the channel and guide adapters receive
 * the same paged list, so their rows line up by index. Key events go through dispatchKeyEvent,
 * which re-arms a ten-second timer that enlarges the player, and then to an OnKeyEvent handler
 * that toggles fullscreen, opens or scrolls the guide, moves focus and collects typed channel
 * digits. Broadcast receivers refresh the clock and the visible rows every minute, reload the data
 * source on request and show a reminder dialog. onStop cancels the tagged work and finishes the
 * activity, so every visit starts again from onCreate.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.animation.LayoutTransition
import android.app.AlertDialog
import android.app.Instrumentation
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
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
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.work.WorkManager

import com.bradabex.viggoandroidtvlauncher.HOT_FM_PROVIDER
import com.bradabex.viggoandroidtvlauncher.HOT_TV_PROVIDER
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.BRADABEX_TV_PROVIDER
import com.bradabex.viggoandroidtvlauncher.adapter.ChannelCategoryAdapter
import com.bradabex.viggoandroidtvlauncher.adapter.ChannelsAdapter
import com.bradabex.viggoandroidtvlauncher.adapter.EpgAdapter2
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.interfaces.OnKeyEvent
import com.bradabex.viggoandroidtvlauncher.manager.ChannelManager
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.M3UListLayoutManager
import com.bradabex.viggoandroidtvlauncher.model.tv.TvStyle
import com.bradabex.viggoandroidtvlauncher.`object`.AdditionalParams
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.receiver.NetflixReminderReceiver
import com.bradabex.viggoandroidtvlauncher.tv.Channel
import com.bradabex.viggoandroidtvlauncher.tv.EpgItem
import com.bradabex.viggoandroidtvlauncher.view.TimelineView
import com.bradabex.viggoandroidtvlauncher.view.ViewPlayer
import com.bradabex.viggoandroidtvlauncher.view_model.TvActivityViewModel
import com.bradabex.viggoandroidtvlauncher.view_model.TvViewModelFactory
import com.bradabex.viggoandroidtvlauncher.work.HotTvWorker
import com.bradabex.viggoandroidtvlauncher.work.BradabexTvWorker

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.jetbrains.anko.doAsync

/**
 * Activity that owns the player, channel list, category bar and guide grid, and keeps their layout
 * state (fullscreen or small, guide shown or hidden) in sync with remote-control input.
 */
class BradabexM3UActivity2 : BaseActivity<TvActivityViewModel>() {

/**
 * Launch tile read from the "tile" extra; it is passed to the periodic workers and to the view
 * model factory, and may be null.
 */
private var tile: Tile? = null

/**
 * Set once in onCreate before anything reads it; every provider branch in this class compares
 * against it.
 */
lateinit var provider: String
/**
 * Formatter fixed to UTC using Settings.DEFAULT_DATE_FORMAT, kept separate from the local-time
 * formatters below.
 */
val dataFormat = SimpleDateFormat(Settings.DEFAULT_DATE_FORMAT, Locale.getDefault()).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}
val dataFormatToShow = SimpleDateFormat("HH:mm", Locale.getDefault())
/**
 * "EEEE" gives the full weekday name in the device locale for the corner label.
 */
val dataFormatDay = SimpleDateFormat("EEEE", Locale.getDefault())
/**
 * Abbreviated month, day and year for the corner date label; refreshed by updateReceiver each
 * minute.
 */
val dataFormatCorner = SimpleDateFormat("MMM dd,yyyy", Locale.getDefault())
/**
 * Buffer of typed channel digits kept as a string, so appending a digit is string concatenation
 * and toInt() turns it into a channel number.
 */
var moveToChannel = ""
val channelAdapter = ChannelsAdapter()
val epgAdapter = EpgAdapter2()
val categoryAdapter = ChannelCategoryAdapter()
/**
 * Checked and dismissed in onPause if it is showing.
 */
var dialog: AlertDialog? = null

override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // All three receivers registered here are unregistered in onDestroy; registering them before
    // the views exist is fine because their handlers look views up only when a broadcast arrives.
    registerReceiver(
        broadcastReceiverNetflix,
        IntentFilter("com.bradabex.viggoandroidtvlauncher.NETFLIX_REMINDER_BROADCAST")
    )
    // ACTION_TIME_TICK is sent once a minute and can only be received by a receiver registered in
    // code, not one declared in the manifest.
    registerReceiver(updateReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    registerReceiver(updateEpgReceiver, IntentFilter("com.bradabex.viggoandroidtvlauncher.GET_DATA_SOURCE"))

    // Keeps the screen awake while video plays, since a TV remote may sit idle for long periods.
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

    setContentView(R.layout.activity_bradabex_m3u2)

    tile = intent.getParcelableExtra<Tile>("tile")
    val additionalTvParams = intent.getParcelableExtra<AdditionalParams>("adPara")
    // providerNumber 1 selects HOT_TV and 2 selects HOT_FM. Any other value, or missing extras,
    // falls back to BRADABEX_TV.
    provider = when (additionalTvParams?.providerNumber) {
        1 -> HOT_TV_PROVIDER
        2 -> HOT_FM_PROVIDER
        else -> BRADABEX_TV_PROVIDER
    }
    Log.d("HotTvWorker", "BradabexM3UActivity: tile?.id = ${tile?.id}")
    // Only HOT_TV and BRADABEX_TV start periodic work; HOT_FM starts none and instead hides the
    // guide button, because the radio provider has no guide to open.
    if (provider == HOT_TV_PROVIDER) {
        Log.i("HotTvWorker", "provider = HOT_TV_PROVIDER")

        tile?.let {
            HotTvWorker.startPeriodic(
                WorkManager.getInstance(
                    applicationContext
                ), it
            )
        }
    } else if (provider == HOT_FM_PROVIDER) {
        Log.i("HotTvWorker", "provider = HOT_FM_PROVIDER")
        findViewById<LinearLayout>(R.id.epg_show_button).visibility = View.GONE
    } else if (provider == BRADABEX_TV_PROVIDER) {
        Log.i("HotTvWorker", "provider = BRADABEX_TV_PROVIDER")
        tile?.let {
            BradabexTvWorker.startPeriodic(
                WorkManager.getInstance(
                    applicationContext
                ), it
            )
        }
    }

    // The player reports a visibility value and it is applied to the station-name block only for
    // HOT_FM; other providers ignore the callback.
    findViewById<ViewPlayer>(R.id.player_view).onRadioIconShow = {
        if (provider == HOT_FM_PROVIDER) {
            findViewById<LinearLayout>(R.id.layout_radio_icon_station_name)
                .setVisibility(it)
        }
    }

    val actionType = tile?.action?.actionType
    val additionalParams = tile?.action?.additionalParams
    Log.e("kmpdkmfpdkfm",
        "kijdfopkf ${additionalTvParams} ${provider} $tile $actionType ${additionalParams} ${additionalParams?.providerNumber}${additionalParams?.providerNumber}")

    // The factory passes the tile, the launch extras and the chosen provider into
    // TvActivityViewModel, so the provider must be resolved before this point.
    val factory = TvViewModelFactory(
        tile,
        additionalTvParams,
        provider
    )
    viewModel = ViewModelProvider(this, factory).get(TvActivityViewModel::class.java)
    // Captured before any call to fullscreen() replaces the player's params; smallScreen()
    // restores this exact object, which works because fullscreen() assigns a new LayoutParams
    // instead of editing this one.
    origPar =
        findViewById<ViewPlayer>(R.id.player_view).layoutParams as ConstraintLayout.LayoutParams?

    handlerM3U = Handler()

    findViewById<TextView>(R.id.iptv_day).text = dataFormatDay.format(Date())
    findViewById<TextView>(R.id.iptv_date).text = dataFormatCorner.format(Date())

    findViewById<RecyclerView>(R.id.channels_list).layoutManager =
        M3UListLayoutManager(this)
    findViewById<RecyclerView>(R.id.channels_list).adapter = channelAdapter
    findViewById<RecyclerView>(R.id.categoryRecycler).adapter = categoryAdapter
    findViewById<RecyclerView>(R.id.categoryRecycler).layoutManager =
        LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

    findViewById<RecyclerView>(R.id.epg_grid).layoutManager =
        LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    val snapHelper: SnapHelper = LinearSnapHelper()
    snapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.epg_grid))
    findViewById<RecyclerView>(R.id.epg_grid).adapter = epgAdapter

    // Picking a category filters the view model's list and resets the typed channel number to 1.
    categoryAdapter.onClick = {
        viewModel?.filter(it)
        moveWithNumber(1)
    }

    // The player's own fullscreen request hides the guide group first so the guide does not stay
    // over the enlarged player.
    findViewById<ViewPlayer>(R.id.player_view).onFullscreen = {
        findViewById<Group>(R.id.group_epg).visibility = View.GONE
        fullscreen()
    }

    // On channel click the title shows the list position as the channel number, and the guide is
    // told which channel/position pair is selected.
    channelAdapter.onClick = { channel, item, position, list ->
        Log.d("kmdlskmd", "kpokspodks " + channel)
        findViewById<ViewPlayer>(R.id.player_view).setTitle(
            position.toString(),
            channel.name,
            channel.icon,
            item
        )

        val currentEpgPair = channel to position
        epgAdapter.setSelected(currentEpgPair)

        if (channel.isCurrent && !isFullscreen && findViewById<Group>(R.id.group_epg).visibility != View.VISIBLE) {
            channelAdapter.onSetChannelBackground?.invoke()

            fullscreen()
        }

        viewModel?.updateCurrentEpgList(list)
        if (provider == HOT_FM_PROVIDER) {
            findViewById<TextView>(R.id.tv_radio_station_name).text =
                channel.name
            hotProviderGetStream(channel)
        } else if (provider == HOT_TV_PROVIDER) {
            hotProviderGetStream(channel)
        } else if (provider == BRADABEX_TV_PROVIDER) {
            viewModel?.getStream(channel)
        }
    }

    viewModel?.currentEpgLiveData?.observe(this@BradabexM3UActivity2, Observer {
        Log.w("CurrentEpg", "updateTitle")
        findViewById<ViewPlayer>(R.id.player_view).updateTitle(
            null,
            null,
            it
        )
    })
    viewModel?.catigories?.observe(this@BradabexM3UActivity2, Observer {
        Log.i("LKNKNKNPMKK", " CATEGORYES " + it)
        categoryAdapter.submitList(it)
    })
    viewModel?.logInLiveData?.observe(this@BradabexM3UActivity2, LogInObserver(this@BradabexM3UActivity2))
    viewModel?.channelsLiveData?.observe(
        this@BradabexM3UActivity2,
        TvChannelListObserver
    )
    // One PagedList feeds both the channel list and the guide grid, so index i is the same channel
    // in both; the scroll sync and per-row refresh below rely on this.
    viewModel?.epg?.observe(
        this@BradabexM3UActivity2,
        Observer<PagedList<Pair<Channel, List<EpgItem>>>> {
            Log.d("CurrentEpg", "viewModel?.epg?.observe: epg = $it")
            channelAdapter.submitList(it)
            epgAdapter.submitList(it)
        })
    viewModel?.epgLiveData?.observe(
        this@BradabexM3UActivity2,
        EpgMapObserver
    )
    viewModel?.stream?.observe(this@BradabexM3UActivity2, StreamObserver(this@BradabexM3UActivity2))

    // Forwards every scroll delta of the channel list to the guide grid so guide rows stay beside
    // their channels.
    findViewById<RecyclerView>(R.id.channels_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            findViewById<RecyclerView>(R.id.epg_grid)?.scrollBy(dx, dy)
        }
    })

    // When the view model supplies a style, all three adapters and the screen chrome get the same
    // TvStyle; with null the layout's defaults stay.
    val style = viewModel?.style
    if (style != null) {
        channelAdapter.tvStyle = style
        epgAdapter.tvStyle = style
        categoryAdapter.tvStyle = style
        setTvStyle(style)
    }

    // Seeds the digit buffer with channel 1 and schedules the jump, so the list starts on the
    // first channel.
    moveWithNumber(1)

    viewModel?.messageLiveData?.observe(
        this,
        Observer {
            Toast.makeText(
                this, it,
                Toast.LENGTH_LONG
            ).show()
        }
    )
}

/**
 * Applies the style's background to the root layout, its button background to both guide buttons,
 * and passes it on to the player.
 */
private fun setTvStyle(style: TvStyle?) {
    style?.let { tvStyle->
        val m3uParentLayout = findViewById<ConstraintLayout>(R.id.m3u_parent_layout)
        m3uParentLayout.setBackgroundResource(tvStyle.background)
        findViewById<LinearLayout>(R.id.epg_back_button).setBackgroundResource(tvStyle.epgBtnBackground)
        findViewById<LinearLayout>(R.id.epg_show_button).setBackgroundResource(tvStyle.epgBtnBackground)

        findViewById<ViewPlayer>(R.id.player_view).setStyle(tvStyle)
    }
}

/**
 * A null answer (no view model) does nothing; true hides the guide and enlarges the player rather
 * than requesting the same stream again; false requests the stream.
 */
private fun hotProviderGetStream(channel: Channel) {
    val channelIsAlreadyPlaying = viewModel?.isChannelAlreadyPlaying(channel.id)
    if (channelIsAlreadyPlaying != null) {
        if (!channelIsAlreadyPlaying) viewModel?.getStream(channel)
        else {
            findViewById<Group>(R.id.group_epg).visibility = View.GONE
            fullscreen()
        }
    }
}

/**
 * Work tagged "start_periodic_tag" is cancelled here, and the catch keeps finish() and
 * super.onStop() reached even if releasing the player or cancelling work throws.
 */
override fun onStop() {
    try {
        findViewById<ViewPlayer>(R.id.player_view).releaseView()
        handlerM3U?.removeCallbacks(delayedFullscreen)
        // Posts false to the shared epgOnLayout LiveData; postValue is used so the update is
        // queued rather than set synchronously.
        ChannelManager.epgOnLayout.postValue(false)
        WorkManager.getInstance(applicationContext)
            .cancelAllWorkByTag("start_periodic_tag")
        Log.i("HotTvWorker", "onStop: cancelAllWorkByTag(\"start_periodic_tag\")")

    } catch (e: Exception) {
        e.printStackTrace()
    }

    // Finishing on stop means the activity is not resumed later; returning to it runs onCreate
    // again, which restarts the periodic work cancelled above.
    finish()
    super.onStop()
}

/**
 * Hides the soft keyboard for whichever view currently has focus; with no focused view there is no
 * window token, so nothing is done.
 */
private fun hideKeyboard() {
    val currentView = currentFocus
    if (currentView != null) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(currentView.windowToken, 0)
    }
}

override fun onPause() {
    super.onPause()
    if (dialog != null) {
        if (dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }
}

/**
 * Every key event first cancels the pending auto-fullscreen; it is re-armed for 10000 ms only
 * while the guide group is not visible, so the player enlarges after ten idle seconds outside the
 * guide.
 */
override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
    handlerM3U?.removeCallbacks(delayedFullscreen)

    if (findViewById<Group>(R.id.group_epg).visibility != View.VISIBLE) {
        handlerM3U?.postDelayed(delayedFullscreen, 10000)
    }
    // A non-null result from the handler ends dispatch with that value; null falls through to the
    // default dispatch so focus movement and clicks still happen.
    onKeyEventDownImpl.processKeyEvents(event)?.let {
        return it
    }

    return super.dispatchKeyEvent(event)
}

/**
 * True between fullscreen() and smallScreen(); most key handlers branch on it first.
 */
var isFullscreen: Boolean = false
/**
 * Turning off the CHANGING transition makes the resize to full size immediate; the guide button is
 * hidden because it cannot be used over a full-size player.
 */
private fun fullscreen() {
    isFullscreen = true

    findViewById<ViewPlayer>(R.id.player_view).layoutTransition.disableTransitionType(LayoutTransition.CHANGING)
    findViewById<ViewPlayer>(R.id.player_view).layoutParams = ConstraintLayout.LayoutParams(
        ConstraintLayout.LayoutParams.MATCH_PARENT,
        ConstraintLayout.LayoutParams.MATCH_PARENT
    )
    findViewById<LinearLayout>(R.id.epg_show_button).visibility = View.GONE
}

var origPar: ConstraintLayout.LayoutParams? = null
/**
 * Re-enables the CHANGING transition so the shrink back to origPar animates, and shows the guide
 * button again except for HOT_FM, which never shows it.
 */
private fun smallScreen() {
    findViewById<ViewPlayer>(R.id.player_view).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    findViewById<ViewPlayer>(R.id.player_view).layoutParams = origPar
    if (provider != HOT_FM_PROVIDER) {
        findViewById<LinearLayout>(R.id.epg_show_button).visibility = View.VISIBLE
    }
    isFullscreen = false
}

/**
 * Posted 1500 ms after each digit by moveWithNumber; removing and re-posting it on each digit
 * means the timer restarts with every key press.
 */
private val moveToChannelRunnable = BradabexM3UActivity2MoveToChannelRunnable(this)

var handlerM3U: Handler? = null

/**
 * Unregisters the three receivers from onCreate; if one unregister throws, the later steps in the
 * try are skipped but super.onDestroy() still runs.
 */
override fun onDestroy() {
    try {
        handlerM3U?.removeCallbacks(delayedFullscreen)
        unregisterReceiver(broadcastReceiverNetflix)
        unregisterReceiver(updateReceiver)
        unregisterReceiver(updateEpgReceiver)

        findViewById<ViewPlayer>(R.id.player_view).releaseView()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    super.onDestroy()
}

/**
 * Typed null Boolean returned by handlers that do not want to give a handled result.
 */
val nullBool: Boolean? = null

/**
 * Appends the digit to the buffer when the result stays within 1..itemCount, otherwise restarts
 * the buffer with the digit alone; for example, with 50 channels, "1" then 2 gives "12", while
 * with 5 channels "1" then 2 gives 12 > 5, so the buffer becomes "2".
 */
private fun moveWithNumber(number: Int) {
    try {
        handlerM3U?.removeCallbacks(moveToChannelRunnable)
        // With an empty buffer, number 1 gives "1", that is 1; with 0 items, 1 > 0 takes the
        // restart branch and the buffer is still "1".
        if ((moveToChannel + number).toInt()
            <= 0 || (moveToChannel + number).toInt() > channelAdapter.itemCount
        ) {
            moveToChannel = number.toString()
            handlerM3U?.postDelayed(moveToChannelRunnable, 1500)
        } else {
            // The number label is made visible only on the append branch; the restart branch
            // updates its text but leaves its visibility as it was.
            findViewById<TextView?>(R.id.channelNumberInput)?.isVisible = true
            moveToChannel += number
            handlerM3U?.postDelayed(moveToChannelRunnable, 1500)
        }
        findViewById<TextView?>(R.id.channelNumberInput)?.setText(moveToChannel)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

companion object {
    const val TAG = "ViggoM3UActivity2"
}

/**
 * Runs each minute on the time tick: refreshes the day and date labels, redraws the timeline, and
 * rebinds only the visible rows of both adapters.
 */
val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        findViewById<TextView?>(R.id.iptv_day)?.text = dataFormatDay.format(Date())
        findViewById<TextView?>(R.id.iptv_date)?.text = dataFormatCorner.format(Date())

        val time = findViewById<TimelineView>(R.id.timeline_view)
            time.redraw()

        // Passing the adapter's payloads makes the channel rows rebind partially; the guide rows
        // get a full rebind with no payload.
        val payloads = channelAdapter.payloads
        val i2 =
            (findViewById<RecyclerView>(R.id.channels_list).layoutManager as LinearLayoutManager)
                .findFirstVisibleItemPosition()
        val i3 =
            (findViewById<RecyclerView>(R.id.channels_list).layoutManager as LinearLayoutManager)
                .findLastVisibleItemPosition()
        // Uses the channel list's visible range for the guide adapter as well, relying on both
        // adapters sharing row indexes.
        for (i in i2..i3) {
            channelAdapter.notifyItemChanged(i, payloads)


            epgAdapter.notifyItemChanged(i)


        }
    }
}

/**
 * A GET_DATA_SOURCE broadcast asks the view model to rebuild its data source.
 */
private val updateEpgReceiver = object : BroadcastReceiver() {
    override fun onReceive(
        context: Context?,
        intent: Intent?
    ) {
        Log.v("HotTvWorker", "updateEpgReceiver: intent?.action = ${intent?.action}")
        viewModel?.getDataSource()

    }
}

/**
 * Shows a reminder dialog each time the broadcast arrives, replacing any earlier one so at most
 * one reminder dialog is tracked.
 */
private val broadcastReceiverNetflix =
    object : NetflixReminderReceiver() {
        override fun onReceive(
            context: Context?,
            intent: Intent?
        ) {
            Log.d("ReceiverNetflix", "onreceive")
            try {
                // Dismisses the previous reminder before building a new one, so repeated
                // broadcasts do not stack dialogs.
                if (netflixReminderAlertDialog != null) {
                    netflixReminderAlertDialog!!.dismiss()
                }

                // Message and title come from DataManager's current reminder value; if that value
                // or any nested part is null the dialog gets a null message or title.
                val dialog =
                    AlertDialog.Builder(this@BradabexM3UActivity2, R.style.AlertDialogCustom1)
                        .setMessage(
                            DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.language?.getLocalizedText(
                                context
                            )
                        )
                        .setTitle(DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.title)
                        .setPositiveButton(resources.getString(R.string.ok),
                            object : DialogInterface.OnClickListener {
                                override fun onClick(
                                    dialogInterface: DialogInterface,
                                    i: Int,
                                ) {
                                    dialogInterface.cancel()
                                }
                            })
                        .create()
                // The reminder is shown as an overlay window
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                } else {
                    dialog.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                }
                dialog.show()
                netflixReminderAlertDialog = dialog
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // The parent receiver's onReceive runs whether or not the dialog was shown.
            super.onReceive(context, intent)
        }
    }
/**
 * Last reminder dialog shown, kept so the next broadcast can dismiss it.
 */
var netflixReminderAlertDialog: AlertDialog? = null

/**
 * Posted 10 s after key presses or after closing the guide; it enlarges the player only when not
 * already fullscreen, so a late run while fullscreen does nothing.
 */
val delayedFullscreen = object : Runnable {
    override fun run() {
        if (!isFullscreen) {
            fullscreen()
            Log.i("HotOpenTV", "delayedFullscreen")
        }
    }
}

/**
 * Given true it cancels a pending auto-fullscreen; false or null leaves it scheduled.
 */
val observer = Observer<Boolean> {
    if (it == true) {
        handlerM3U?.removeCallbacks(delayedFullscreen)
    }
}

/**
 * Key handler used by dispatchKeyEvent; each handler returns true or false to give a handled
 * result, or null to leave the event to the default dispatch.
 */
private val onKeyEventDownImpl = object : OnKeyEvent {

    // Only key-down events pass this check, so the key-up half of a press does not run a handler
    // twice.
    override fun preProcessCondition(event: KeyEvent?): Boolean =
        event?.action == KeyEvent.ACTION_DOWN

    // Injected key events may not be sent from the main thread
    private fun onChannelUpPageDownPress() {
        doAsync {
            Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_DOWN)
        }
    }

    private fun onChannelDownPageUpPress() {
        doAsync {
            Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_UP)
        }
    }

    // Back steps out one layer: fullscreen shrinks to the small layout; an open guide closes,
    // resets its scroll and re-arms the auto-fullscreen timer; otherwise the activity goes back
    // and false is returned.
    override fun onBackPress(event: KeyEvent?) = try {
        if (isFullscreen) {
            smallScreen()
            true
        } else {
            val group = findViewById<Group>(R.id.group_epg)
            if (group.visibility == View.VISIBLE) {
                findViewById<LinearLayout>(R.id.epg_show_button).visibility = View.VISIBLE
                findViewById<Group>(R.id.group_epg).visibility = View.GONE
                findViewById<RecyclerView>(R.id.epg_grid).scrollTo(0, 0)
                handlerM3U?.postDelayed(delayedFullscreen, 10000)
                true
            } else {
                onBackPressed()
                false
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // On any failure above, back still leaves the activity so the user is not stuck.
        onBackPressed()
        false
    }

    // Page up and channel down both inject DPAD_UP; page down and channel up both inject
    // DPAD_DOWN, so the focus moves one row in the list.
    override fun onPageUpPress(event: KeyEvent?): Boolean? {
        onChannelDownPageUpPress()
        return nullBool
    }

    override fun onChannelDownPress(event: KeyEvent?): Boolean? {
        onChannelDownPageUpPress()
        return nullBool
    }

    override fun onPageDownPress(event: KeyEvent?): Boolean? {
        onChannelUpPageDownPress()
        return nullBool
    }

    override fun onChannelUpPress(event: KeyEvent?): Boolean? {
        onChannelUpPageDownPress()
        return nullBool
    }

    // Any other key pressed while fullscreen shrinks the player and is consumed; in the small
    // layout it is left alone.
    override fun onElsePress(event: KeyEvent?): Boolean? {
        return if (isFullscreen) {
            smallScreen()
            true
        } else null
    }

    // In the small layout Menu opens the guide: cancels auto-fullscreen, resets timeline and guide
    // to their default scroll, then scrolls the guide to the first fully visible channel so rows
    // line up; in fullscreen it refreshes the current program and shows the title.
    override fun onMenuPress(event: KeyEvent?): Boolean? = if (!isFullscreen) {

        handlerM3U?.removeCallbacks(delayedFullscreen)
        findViewById<LinearLayout>(R.id.epg_show_button).visibility = View.GONE
        findViewById<Group>(R.id.group_epg).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.epg_grid)?.adapter?.let {

            findViewById<TimelineView>(R.id.timeline_view).setDefault()


            epgAdapter.setDefault()
            findViewById<RecyclerView>(R.id.channels_list).layoutManager?.let { layoutManager ->
                val pos =
                    (layoutManager as LinearLayoutManager)
                        .findFirstCompletelyVisibleItemPosition()
                Log.d("EPGOnLayout", " pos " + pos)
                findViewById<RecyclerView>(R.id.epg_grid).scrollToPosition(pos)
            }
        }
        null
    } else {
        viewModel?.updateCurrentEpg()
        findViewById<ViewPlayer>(R.id.player_view).showTitle()

        null
    }



    // let is used only to run the block; it toggles the player's subtitles and returns null.
    override fun onCaptionsPress(event: KeyEvent?): Boolean? = let {
        findViewById<ViewPlayer>(R.id.player_view).changeSubtitles()
        null
    }

    // Down leaves fullscreen and is consumed; in the small layout it returns false.
    override fun onDownPress(event: KeyEvent?): Boolean? = if (isFullscreen) {
        smallScreen()
        true
    } else {
        false
    }

    // In the small layout, Up on the channel row at list position 0 that is also the first fully
    // visible item moves focus to the first category, scrolling the category bar to the start
    // first; any other case returns false.
    override fun onUpPress(event: KeyEvent?): Boolean? {

        if (isFullscreen) {
            smallScreen()
            return true
        }

        val currentFocus = currentFocus

        // Only channel rows are checked; focus on a category or elsewhere skips to return false.
        if (currentFocus?.id == R.id.channelItem) {
            Log.e("IJOIJOIJOIJO", "currentFocus?.id ==R.id.channel_item_conteiner")

            val position =
                (findViewById<RecyclerView>(R.id.channels_list).layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition()

            position?.let {
                // Both conditions are needed: the focused view must be that first fully visible
                // row, and that row must be position 0, not a lower row at the top of a scrolled
                // list.
                if (currentFocus == (findViewById<RecyclerView>(R.id.channels_list).layoutManager as? LinearLayoutManager)?.findViewByPosition(
                        it
                    ) && it == 0
                ) {
                    findViewById<RecyclerView>(R.id.categoryRecycler).scrollToPosition(0)
                    (findViewById<RecyclerView>(R.id.categoryRecycler).layoutManager)?.findViewByPosition(
                        0
                    )?.let {
                        it.requestFocus()
                    }

                    return true
                }
            }
        }


        return false


    }

    // In fullscreen Right refreshes and shows the program title; on a category it returns false so
    // the category bar can move focus; with the guide open it scrolls guide and timeline by 10;
    // with it closed, except for HOT_FM, it opens the guide as Menu does.
    override fun onRightPress(event: KeyEvent?): Boolean? = if (isFullscreen) {
        viewModel?.updateCurrentEpg()
        findViewById<ViewPlayer>(R.id.player_view).showTitle()
        true
    } else {
        val currentFocus = currentFocus
        if (currentFocus?.id == R.id.category) {

            Log.e("IJOIJOIJOIJO", "currentFocus?.id ==R.id.channel_item_conteiner")
            false
        } else {
            if (findViewById<Group>(R.id.group_epg).visibility == View.VISIBLE) {
                findViewById<RecyclerView>(R.id.epg_grid)?.adapter?.let {
                    epgAdapter?.scrollEpg(10)

                    findViewById<TimelineView>(R.id.timeline_view).run {
                        scrollTimeline(10)
                    }
                }
            } else if (provider != HOT_FM_PROVIDER) {


                handlerM3U?.removeCallbacks(delayedFullscreen)
                findViewById<LinearLayout>(R.id.epg_show_button).visibility = View.GONE
                findViewById<Group>(R.id.group_epg).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.epg_grid)?.adapter?.let {

                    findViewById<TimelineView>(R.id.timeline_view).setDefault()


                    epgAdapter.setDefault()

                    findViewById<RecyclerView>(R.id.channels_list).layoutManager?.let { layoutManager ->
                        val pos =
                            (layoutManager as LinearLayoutManager)
                                .findFirstCompletelyVisibleItemPosition()
                        Log.d("EPGOnLayout", " pos " + pos)
                        findViewById<RecyclerView>(R.id.epg_grid).scrollToPosition(pos)
                    }

                }
            }
            // Returned for every non-category case in the small layout, including HOT_FM where
            // nothing else happens.
            true
        }
    }

    // Mirrors Right: in the small layout it scrolls guide and timeline by -10 when the guide is
    // open, returns false on a category and true otherwise; in fullscreen it shows the program
    // title.
    override fun onLeftPress(event: KeyEvent?): Boolean? = if (!isFullscreen) {
        val currentFocus = currentFocus

        if (currentFocus?.id == R.id.category) {
            false
        } else {
            if (findViewById<Group>(R.id.group_epg).visibility == View.VISIBLE) {
                findViewById<RecyclerView>(R.id.epg_grid)?.adapter?.let {
                    epgAdapter?.scrollEpg(-10)

                    findViewById<TimelineView>(R.id.timeline_view).run {
                        scrollTimeline(-10)
                    }
                }
            }
            true
        }
    } else {
        viewModel?.updateCurrentEpg()
        findViewById<ViewPlayer>(R.id.player_view).showTitle()
        true
    }

    // KEYCODE_0 through KEYCODE_9 are consecutive, so subtracting KEYCODE_0 gives the digit; for
    // example KEYCODE_5 (12) minus KEYCODE_0 (7) is 5.
    override fun onNumericPress(event: KeyEvent?): Boolean? {
        if (event != null) {
            moveWithNumber(event.keyCode - KeyEvent.KEYCODE_0)
        }
        return nullBool
    }

    // In fullscreen Center toggles subtitles and returns false; in the small layout it clicks the
    // focused view, if any, and returns true.
    override fun onCenterPress(event: KeyEvent?): Boolean? {

        Log.d("OnKeyDown", "right")
        return if (isFullscreen) {
            findViewById<ViewPlayer>(R.id.player_view).changeSubtitles()
            false
        } else {
            currentFocus?.let {
                if (it.id == R.id.category) it.performClick() else it.performClick()
            }
            true
        }

    }
}

}
