/*
 * An Android TV activity that plays M3U channels in a player beside a channel list and an EPG
 * grid, with a web view shown in fullscreen mode. In onCreate it registers two receivers, loads an
 * optional web page and observes view-model LiveData: the playlist head sets up DRM, the channel
 * list builds the list adapter and the EPG grid, and the current channel starts playback.
 * isFoolscreen is the shared mode flag; only fullscreen() and smallScreen() flip it, and
 * dispatchKeyEvent branches on it for nearly every remote key. handlerM3U runs the timed work:
 * delayedFullscreen fires after 10 s without key presses, and moveToChannelRunnable commits the
 * typed channel number 1.5 s after the last digit. onStop releases the player and finishes the
 * activity, and onDestroy unregisters the receivers.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.animation.LayoutTransition
import android.app.AlertDialog
import android.app.Instrumentation
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding.widget.RxTextView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.EPGAdapter
import com.bradabex.viggoandroidtvlauncher.adapter.M3UListAdapter2
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.manager.ChannelManager
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.EPGManager
import com.bradabex.viggoandroidtvlauncher.manager.M3UListLayoutManager
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgCache
import com.bradabex.viggoandroidtvlauncher.model.epg.EpgList
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.receiver.NetflixReminderReceiver
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_bradabex_m3u2_web.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onFocusChange

import rx.functions.Action1
import rx.android.schedulers.AndroidSchedulers

class BradabexM3UActivityWeb : BaseActivity<MyViewModel>() {

    /**
     * Latest EPG cache from the EPGManager observer. It is passed to M3UListAdapter2 when that
     * adapter is built and stays null until the first EPG emission.
     */
    var epgCache: EpgCache? = null

    /**
     * Kept so that the observers of its epg LiveData can be removed before the manager is fetched
     * and observed again on the next playlist emission.
     */
    var epgManager: EPGManager? = null

    /**
     * Created in onCreate on the main thread and null before that, which is why every post uses a
     * safe call.
     */
    var handlerM3U: Handler? = null

    /**
     * Full timestamp with seconds, formatted in UTC rather than the device time zone.
     */
    val dataFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    val dataFormatToShow = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Full weekday name, shown in iptv_day in the device's default zone.
     */
    val dataFormatDay = SimpleDateFormat("EEEE", Locale.getDefault())

    /**
     * Abbreviated month, day and year, shown in iptv_date.
     */
    val dataFormatCorner = SimpleDateFormat("MMM dd,yyyy", Locale.getDefault())

    /**
     * Remote digits typed so far. move() appends to it, and moveToChannelRunnable consumes it and
     * resets it to empty.
     */
    var moveToChannel = ""

    var isFoolscreen = false

    /**
     * Player layout params captured once in onCreate, before any fullscreen() call, so that
     * smallScreen() can restore the original size.
     */
    var origPar: ConstraintLayout.LayoutParams? = null

    var height: Int? = null
    var width: Int? = null
    /**
     * Most recent reminder dialog, kept so that a new broadcast dismisses the old dialog before
     * showing another.
     */
    var netflixReminderAlertDialog: AlertDialog? = null


    /**
     * Converts the 1-based typed number to a 0-based position (for example "12" gives 11; empty
     * gives 0). It scrolls first and waits 50 ms so the row can be bound before its holder is
     * looked up. If no holder is found, nothing is clicked, but the input is still hidden and
     * cleared.
     */
    private val moveToChannelRunnable = Runnable {
        val posToGo = if(moveToChannel != null && moveToChannel.isNotEmpty()) Integer.parseInt(moveToChannel) - 1 else 0
        channels_list?.scrollToPosition(posToGo)
        handlerM3U?.postDelayed({
        channels_list?.findViewHolderForAdapterPosition(posToGo)?.let { holder ->
            holder.itemView?.let {
                it.performClick()
                it.requestFocus()
            }
        }
   },50)
        channelNumberInput?.isVisible = false
        moveToChannel = ""
    }

    /**
     * Registered in onCreate for the system's once-a-minute time tick and unregistered in
     * onDestroy.
     */
    val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }

    }

    /**
     * Listens for the app's reminder broadcast and shows a dialog built from DataManager's
     * reminder data. Pressing OK cancels the application's alarm intent and clears the preference,
     * so the reminder is not needed again. Any exception while building or showing the dialog is
     * printed, and super.onReceive still runs.
     */
    private val broadcastReceiverNetflix = object : NetflixReminderReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("ReceiverNetflix", "onreceive")
            try {
                netflixReminderAlertDialog?.dismiss()
                netflixReminderAlertDialog = AlertDialog.Builder(this@BradabexM3UActivityWeb, R.style.AlertDialogCustom1)
                    .setMessage(DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.language?.getLocalizedText(context))
                    .setTitle(DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.title)
                    .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
                        dialog.dismiss()
                        TViiiiApplication.INSTANCE().alarmIntent.cancel()
                        context?.also { Preferences.setIsNeedNetflixReminder(it, false) }
                    }.create().apply {
                        // Overlay windows need TYPE_APPLICATION_OVERLAY from API 26 onward; older
                        // releases use TYPE_SYSTEM_ALERT.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                        } else {
                            window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                        }
                        show()
                    }
            } catch (e: Exception) {
                e.printStackTrace()

            }
            super.onReceive(context, intent)
        }
    }


    /**
     * Posted with a 10000 ms delay from several places. Callers remove any pending copy first, so
     * only one countdown runs at a time.
     */
    val delayedFullscreen = Runnable {
        fullscreen()
    }


    /**
     * When epgOnLayout becomes true, it reads the channel list's vertical scroll offset and, 1 s
     * later, scrolls the EPG grid vertically by that amount so that its rows line up with the
     * channel rows.
     */
    val observer: Observer<Boolean> = object : Observer<Boolean> {
        override fun onChanged(t: Boolean?) {
            Log.d("EPGOnLayout", " t " + t)
            if (t != null && t) {
                Log.d("EPGOnLayout", " t " + t)
                val pos = channels_list.computeVerticalScrollOffset()
                handlerM3U?.postDelayed({
                    epg_grid.scrollBy(epg_grid.scrollX, pos)
                }, 1000)
                Log.d("EPGOnLayout", " pos " + pos)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Unregistered in onDestroy, together with updateReceiver.
        registerReceiver(
            broadcastReceiverNetflix,
            IntentFilter("com.bradabex.viggoandroidtvlauncher.NETFLIX_REMINDER_BROADCAST")
        )
        registerReceiver(updateReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
        setContentView(R.layout.activity_bradabex_m3u2_web)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        width = size.x
        height = size.y
        // The optional background_url extra is loaded into tvWebView, which is visible only in
        // fullscreen mode.
        intent?.getExtras()?.getString("background_url")?.let {
            tvWebView.loadUrl(it)
        }

        tvWebView.settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = false
            useWideViewPort = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            domStorageEnabled = true
        }
        // Returning the default result keeps navigation inside this WebView instead of handing
        // URLs to another app.
        tvWebView.webViewClient = object : WebViewClient(){

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        tvWebView.setInitialScale(100)
        viewModel = ViewModelProviders.of(this).get(MyViewModel::class.java)
        // The search button cannot take focus until 1.5 s after the channel list is set up;
        // smallScreen() applies the same delay again.
        with(search_channel_btn) {
            isFocusable = false
        }
        handlerM3U = Handler()
        iptv_day.text = dataFormatDay.format(Date())
        iptv_date.text = dataFormatCorner.format(Date())
        // When the playlist head has a DRM license URL, the player uses default DRM if there is no
        // token and token-based DRM if there is one.
        viewModel?.m3uHead?.observe(this
        , Observer {
            Log.d("dddrm", "head.drmLicenseUrl? " + it.drmLicenseUrl)
            it.drmLicenseUrl?.let {licenseUrl ->

                if(it.drmToken == null){
                    player_view.initDefaultDrm(licenseUrl)
                }else{
                    player_view.initDrm(licenseUrl, it.drmToken!!)
                }
            }
        })
        origPar = player_view.layoutParams as ConstraintLayout.LayoutParams?
        search_channel_btn.setOnClickListener {
            search_channel_et.visibility= View.VISIBLE
            search_channel_et.requestFocus()

            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).apply {
                this?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
            search_channel_et.onFocusChange { _, hasFocus ->
                if((search_channel_et.text == null || search_channel_et?.text?.length == 0) && !hasFocus) {
                    search_channel_et.visibility = View.GONE
                    hideKeyboard()
                }
            }
        }
        // The field is hidden only when neither the button nor the field holds focus, so moving
        // focus from the button into the field keeps it open.
        search_channel_btn.onFocusChange { _, hasFocus ->
            if(!search_channel_et.hasFocus() && !hasFocus){
                search_channel_et.visibility = View.GONE
                hideKeyboard()
            }
        }

        // Runs for each playlist emission. It re-subscribes to the EPG. Every EPG emission pushes
        // the cache into the channel adapter and re-subscribes to filteredChannels, which rebuilds
        // the EPG grid in the filtered channel order.
        viewModel?.m3uList?.observe(this, Observer {
            if(it != null) {
                val listEpg = it.map { m3u -> m3u.mEpgId }
                Log.d("EPGManager", " last listM3u.map " + listEpg)
                // Removes the observers on the previous manager's LiveData so that repeated
                // playlist emissions do not stack EPG observers.
                epgManager?.epg?.removeObservers(this)
                epgManager =
                    TViiiiApplication.INSTANCE().ePGManager
                epgManager?.epg?.observe(this, Observer { epg ->
                    Log.d("EPGManager", " epg " + epg)
                    epgCache = (epg)
                    channels_list?.adapter?.let {
                        (it as M3UListAdapter2).epgList = epg
                        it.notifyDataSetChanged()
                    }
                    // Removed and observed again so that only one filteredChannels observer exists
                    // per EPG emission.
                    viewModel?.filteredChannels?.removeObservers(this)
                    viewModel?.filteredChannels?.observe(this, Observer { filterChannelsList ->
                        epg?.let { cache ->
                            val list = filterChannelsList?.map { it.mEpgId }
                            epg_grid.layoutManager = M3UListLayoutManager(this)
                            val liniarSnap = LinearSnapHelper()
                            // attachToRecyclerView throws if the RecyclerView already has an
                            // OnFlingListener, so the listener from a previous snap helper is
                            // cleared first.
                            epg_grid.onFlingListener = null
                            liniarSnap.attachToRecyclerView(epg_grid)
                            val srKey = ArrayList<EpgList?>()
                            list?.forEach { key ->
                                Log.d("EPGG", " list " + key +
                                        "  " + cache.allEPG[key] + "  " + list)
                                srKey.add(cache.allEPG[key])
                            }

                            Log.d("EPGManager", " list size " + srKey.size + "   m3u size " + listEpg.size)
                            // The grid receives the whole EPG map plus the ordered ids of the
                            // filtered channels, so its rows follow the list order. A null list
                            // clears the adapter.
                            epg_grid.adapter =
                                if (list != null) EPGAdapter(cache.allEPG, list) else null
                            epg_grid.adapter?.notifyDataSetChanged()
                            // The EPG scroll container is kept out of D-pad focus.
                            epg_scroll.isFocusable = false
                            epg_scroll.isFocusableInTouchMode = false
                        }
                    })
                })
            }

            // Observing again with the same observer and owner has no effect in LiveData, so
            // repeated emissions do not register it twice.
            viewModel?.epgOnLayout?.observe(this, observer)

            if(it != null) {
                if (it.size != 0) {
                    // Defaults the current channel to the first entry of a non-empty playlist.
                    ChannelManager.currentChannel.value = it[0]
                }

                Log.d("M3U2", it.toString())

                // Clears earlier listeners so that only one stays attached. The listener mirrors
                // every dx/dy of the channel list onto the EPG grid to keep both scrolled
                // together.
                channels_list.clearOnScrollListeners()
                channels_list.addOnScrollListener(object : RecyclerView.OnScrollListener(){
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        Log.d("MyScroll", "dx $dx, dy $dy" + "   x ${recyclerView.x}, y ${recyclerView.computeVerticalScrollOffset()}" +
                                "    " + "${recyclerView.computeVerticalScrollRange()}" + "  ")
             super.onScrolled(recyclerView, dx, dy)
                        epg_grid?.scrollBy(dx, dy)
                    }
                })
                channels_list.setLayoutManager(M3UListLayoutManager(this))


                // epgCache may still be null here; a later EPG emission sets epgList on this
                // adapter and refreshes it.
                channels_list.adapter =
                  M3UListAdapter2(
                        it,
                        this,
                        epgCache
                    ).apply {
                    // Each click installs a key listener on the clicked row, restarts the
                    // fullscreen countdown if the row is a different channel, swaps the selected
                    // background from the previous row to this one, posts the channel as current
                    // and highlights the matching EPG row.
                    onClick = { v: View, pos: Int ->
                        // Enter/center on the already selected channel toggles fullscreen
                        v.setOnKeyListener { view, keyCode, event ->
                            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                                if (event.action == KeyEvent.ACTION_DOWN) {
                                    val selected = (channels_list.adapter as M3UListAdapter2).selectedView
                                    if (selected != null && selected == view) {
                                        if (!isFoolscreen) {
                                            fullscreen()
                                        } else {
                                            smallScreen()
                                        }
                                    }
                                }
                            }
                            // Returning false leaves the key event unconsumed.
                            false
                        }
                        val currentChannel = ChannelManager.currentChannel.value
                        if (currentChannel != v.tag as M3UItem) {
                            handlerM3U?.removeCallbacks(delayedFullscreen)
                            handlerM3U?.postDelayed(delayedFullscreen, 10000)
                        }
                        (channels_list.adapter as M3UListAdapter2).selectedView
                            ?.findViewById<ConstraintLayout>(R.id.channel_item_conteiner)
                            ?.background = channels_list.resources.getDrawable(R.drawable.bg_item_channal, null)
                        v.findViewById<ConstraintLayout>(R.id.channel_item_conteiner).background =
                            channels_list.resources.getDrawable(R.drawable.bg_channel_selected, null)
                        (channels_list.adapter as M3UListAdapter2).selectedView = v
                        ChannelManager.currentChannel.postValue(v.tag as M3UItem)

                        epg_grid.adapter?.let { epgAdapter ->
                            (epgAdapter as EPGAdapter).setCurrentShow(pos)
                        }
                        Log.d("IndexOf", it.indexOf(v.tag as M3UItem).toString())
                    }
                }


                // Search text is debounced by 500 ms before the list filter runs on the main
                // thread. Empty text while the field is unfocused is skipped, so hiding the field
                // does not trigger a filter call.
                setSubscription(RxTextView.textChanges(search_channel_et)
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(Action1 {
                            if(!search_channel_et.hasFocus()  && it.isEmpty()){
                                return@Action1
                            }
                            (channels_list.adapter as M3UListAdapter2).filter.filter(it)
                        }))


                // Starts the idle countdown to fullscreen once the list is built.
                handlerM3U?.removeCallbacks(delayedFullscreen)
                handlerM3U?.postDelayed(delayedFullscreen, 10000)
                handlerM3U?.postDelayed({
                    with(search_channel_btn) {
                        isFocusable = true
                    }
                }, 1500)
            }
            })

        // Starts playback of the channel's stream URL. A null channel or a channel without a URL
        // plays nothing.
        viewModel?.currentChannel?.observe(this, Observer {
            if(it != null) {
                val indexOf = viewModel?.m3uList?.value?.indexOf(it)!!
                it.streamURL?.apply {
                    player_view.play(this)
                }
                Log.d("Mylog", "titlell = " + epgCache?.allEPG?.get(it.mEpgId))
            }
        })

    }


    /**
     * Releases the player, cancels the countdown and resets epgOnLayout. finish() means the
     * activity is not kept once it leaves the screen.
     */
    override fun onStop() {
        player_view.releaseView()
        handlerM3U?.removeCallbacks(delayedFullscreen)
        ChannelManager.epgOnLayout.postValue(false)
        finish()
        super.onStop()
    }


    /**
     * Builds a channel number from remote digits. With 50 items and "1" typed, pressing 2 gives
     * "12", which is within 1..50, so it is appended and the input shown. Pressing 9 next gives
     * "129", which is over 50, so the input restarts as "9".
     */
    fun move(i: Int) {

        // Each digit restarts the 1.5 s wait, so the number is committed 1.5 s after the last
        // digit.
        handlerM3U?.removeCallbacks(moveToChannelRunnable)
        val sr = moveToChannel+i.toString()
        if(Integer.parseInt(sr) > 0 && Integer.parseInt(sr) <= ((channels_list.adapter as? M3UListAdapter2)?.itemCount ?: 0)){
            channelNumberInput?.isVisible = true
            moveToChannel += i.toString()
            handlerM3U?.postDelayed(moveToChannelRunnable, 1500)
            channelNumberInput.text = moveToChannel
        }
        else{
            moveToChannel = i.toString()
            handlerM3U?.postDelayed(moveToChannelRunnable, 1500)
            channelNumberInput.text = moveToChannel
        }
    }

    /**
     * Every key press cancels the fullscreen countdown and re-arms it only while the EPG is
     * hidden, so an open EPG never switches to fullscreen on its own.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if(event?.action == KeyEvent.ACTION_DOWN) {
            handlerM3U?.removeCallbacks(delayedFullscreen)
            if(group_epg.visibility != View.VISIBLE) {
                handlerM3U?.postDelayed(delayedFullscreen, 10000)
            }
            when (event.keyCode) {
                KeyEvent.KEYCODE_0 -> move(0)
                KeyEvent.KEYCODE_1 -> move(1)
                KeyEvent.KEYCODE_2 -> move(2)
                KeyEvent.KEYCODE_3 -> move(3)
                KeyEvent.KEYCODE_4 -> move(4)
                KeyEvent.KEYCODE_5 -> move(5)
                KeyEvent.KEYCODE_6 -> move(6)
                KeyEvent.KEYCODE_7 -> move(7)
                KeyEvent.KEYCODE_8 -> move(8)
                KeyEvent.KEYCODE_9 -> move(9)
                // In fullscreen, Back returns to small mode without calling super. With the EPG
                // open, Back closes it, resets its scroll, re-arms the countdown and consumes the
                // key. Otherwise the key falls through to super, which runs the default back
                // handling.
                KeyEvent.KEYCODE_BACK -> {
                    if(isFoolscreen){
                        smallScreen()
                        return false
                    }
                            if (group_epg.visibility == View.VISIBLE) {
                                epg_show_button.visibility = View.VISIBLE
                                group_epg.visibility = View.GONE
                                epg_grid.scrollTo(0,0)
                                handlerM3U?.postDelayed(delayedFullscreen, 10000)
                                return true
                            }
                        }
                // Channel keys are replayed as D-pad up/down presses
                 KeyEvent.KEYCODE_CHANNEL_UP -> {
                    // Instrumentation's sync key injection cannot run on the main thread, so it is
                    // sent from a background thread.
                    doAsync {
                        Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_UP)
                    }
                     return super.dispatchKeyEvent(event)
                }
                KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    doAsync {
                        Instrumentation().sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_DOWN)
                    }
                    return super.dispatchKeyEvent(event)
                }
                // With the EPG open in small mode, Left shifts the EPG and timeline back by 10.
                // The key is consumed in every case, so Left never moves focus.
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (!isFoolscreen) {
                        if (group_epg.visibility == View.VISIBLE) {
                            epg_grid?.adapter?.also {
                                (it as EPGAdapter).scrollEpg(-10)
                                timeline_view.scrollTimeline(-10)
                            } ?: return true
                        }
                    }
                    return true
                }
                // With the EPG open, Right shifts it forward by 10. Otherwise Right opens the EPG,
                // stops the countdown, resets the timeline and grid, and scrolls the grid to the
                // first fully visible channel. The key then also reaches super.
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (!isFoolscreen) {
                        if (group_epg.visibility == View.VISIBLE) {
                            epg_grid?.adapter?.also {
                                (it as EPGAdapter).scrollEpg(10)
                                timeline_view.scrollTimeline(10)
                            }
                        } else {
                            handlerM3U?.removeCallbacks(delayedFullscreen)
                            epg_show_button.visibility = View.GONE
                            group_epg.visibility = View.VISIBLE
                            epg_grid?.adapter?.also {
                                timeline_view.setDefault()
                                (it as EPGAdapter).setDefault()
                                (channels_list.layoutManager)?.apply {
                                    val pos = (this as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                                    Log.d("EPGOnLayout", " pos " + pos)
                                    epg_grid.scrollToPosition(pos)

                                }
                            }
                        }
                    }
                }
                // In small mode the search button or field gets the click when focused. Otherwise
                // the EPG closes and the player goes fullscreen. In fullscreen, the key returns to
                // small mode and is consumed.
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER ->{
                    Log.d("OnKeyDown", "right")
                    if (!isFoolscreen) {
                        val currentFocused = currentFocus?.id
                        if (currentFocused != null &&
                                currentFocused == search_channel_btn.id) {
                            search_channel_btn.performClick()
                        } else if (currentFocused != null &&
                                currentFocused == search_channel_et.id) {
                            search_channel_et.performClick()
                        } else {
                            group_epg.visibility = View.GONE
                            fullscreen()
                        }

                        return true
                    }else{
                        smallScreen()
                        return true
                    }
                }
                else -> if(isFoolscreen){
                    smallScreen()
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Hides the soft keyboard for the focused view; it does nothing when no view has focus.
     */
    internal fun hideKeyboard() {
        currentFocus?.also { view1 ->
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view1.windowToken, 0)
        }
    }


    /**
     * Disables the CHANGING transition so the resize happens without animation, then sets the
     * player to a fixed pixel size. It shows the web view and hides the EPG button, search field
     * and time group.
     */
    internal fun fullscreen(){
        isFoolscreen = true
        (player_view as ViewGroup).layoutTransition.disableTransitionType(LayoutTransition.CHANGING)
            player_view.layoutParams = ConstraintLayout.LayoutParams(1439, 839)
        with(search_channel_btn) {
            isFocusable = false
        }
        tvWebView.visibility = View.VISIBLE
        epg_show_button.visibility = View.GONE
        search_channel_et.visibility = View.GONE
        timeGroup.visibility = View.GONE
    }

    /**
     * Restores the animated resize and the original layout params, hides the web view and scrolls
     * the list to the playing channel. The search button becomes focusable again only after 1.5 s.
     */
    internal fun smallScreen(){
        (player_view as ViewGroup).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        player_view.layoutParams = origPar
        tvWebView.visibility = View.GONE
        epg_show_button.visibility = View.VISIBLE
        timeGroup.visibility = View.VISIBLE
        isFoolscreen = false
        channels_list.adapter?.also { adapter ->
            channels_list.scrollToPosition((adapter as M3UListAdapter2).findPlayedChannel(viewModel?.currentChannel?.value)) }
        handlerM3U?.postDelayed({
            search_channel_btn?.isFocusable = true

        }, 1500)
    }

    /**
     * unregisterReceiver throws if a receiver is not registered; the exception is printed so that
     * super.onDestroy still runs.
     */
    override fun onDestroy() {

        try {
            handlerM3U?.removeCallbacks(delayedFullscreen)
            unregisterReceiver(broadcastReceiverNetflix)
            unregisterReceiver(updateReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
    companion object {
        const val TAG = "ViggoM3UActivity2"
    }
}
