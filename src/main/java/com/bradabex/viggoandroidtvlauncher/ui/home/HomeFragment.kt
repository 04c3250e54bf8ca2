/*
 * Runs the launcher's home screen. It shows a horizontally snapping carousel of configured tiles,
 * flips the whole list between screens, and keeps a header of clock, date, greeting, guest name
 * and weather. The background follows the centred tile as an image, a colour gradient or a looping
 * video. onViewCreated wires views, observers and scaling, then either shows the accessibility
 * prompt or fires onProceed; updateMenuList fills the carousel for a screen id and posts
 * beckgroundChangerRunnable. Clicks and remote keys reach centerItemClicked, which opens a tile
 * view (tileFromMenuItem), a child tile fragment, an activity or another screen, and goBack undoes
 * whichever is open. tileFromMenuItem, flipping, popupParental and the ScreensManager history are
 * shared state that every key path reads, and the receivers registered in onResume are
 * unregistered in onPause.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.animation.Animator
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.bradabex.viggoandroidtvlauncher.activity.MainActivity
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Action.ActionType
import com.bradabex.viggoandroidtvlauncher.`object`.GraphicsParams
import com.bradabex.viggoandroidtvlauncher.`object`.Location
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.activator.TileActivator
import com.bradabex.viggoandroidtvlauncher.activity.BradabexHomeActivity
import com.bradabex.viggoandroidtvlauncher.activity.BradabexM3UActivity2
import com.bradabex.viggoandroidtvlauncher.activity.BradabexRegistrationToBackendActivity
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.DetaledWeatherFragment
import com.bradabex.viggoandroidtvlauncher.fragment.ForecastTileTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.FullscreenWebViewTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.LgConnectTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.MessagesTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.MoreLanguagesTileTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.WebTvTileFragment
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.LocaleManager
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model.NetflixReminderModel
import com.bradabex.viggoandroidtvlauncher.parental_control.ParentalControlPopup
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.receiver.NetflixReminderReceiver
import com.bradabex.viggoandroidtvlauncher.service.BradabexAccessibilityService
import com.bradabex.viggoandroidtvlauncher.ui.DrawableGradient
import com.bradabex.viggoandroidtvlauncher.ui.eCommerce.ECommerceFragment
import com.bradabex.viggoandroidtvlauncher.ui.flights.FlightsFragment
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import com.bradabex.viggoandroidtvlauncher.utilities.BradabexParamUtils
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.utilities.FileSystemUtilites
import com.bradabex.viggoandroidtvlauncher.utilities.GuestUtils
import com.bradabex.viggoandroidtvlauncher.utilities.MapStack
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import com.bradabex.viggoandroidtvlauncher.utilities.TileUtils
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils
import com.bradabex.viggoandroidtvlauncher.utilities.WeatherUtils
import com.bradabex.viggoandroidtvlauncher.utilities.dpToPx
import com.bradabex.viggoandroidtvlauncher.view.BradabexDateText
import com.bradabex.viggoandroidtvlauncher.view.BradabexDigitalClock
import com.bradabex.viggoandroidtvlauncher.view.BradabexGreetingText
import com.bradabex.viggoandroidtvlauncher.view.BradabexMessagesTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexNewsView
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexSystemInfoView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTextView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileForecast
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewMoreLanguage
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithVideoView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithWebBrowser
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.io.File
import java.io.FileNotFoundException
import java.util.Locale
import org.jetbrains.anko.doAsyncResult
import org.jetbrains.anko.sdk25.coroutines.onFocusChange
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread
import timber.log.Timber

/**
 * Every view lookup goes through requireView() or view!!, so any method here that touches views
 * must run while the fragment has a view, or it throws. Runnables posted on handler with a delay
 * follow the same rule, because they look views up again when they run.
 */
class HomeFragment : BaseFragment<MainViewModel>() {

    /**
     * The tile view laid over the carousel inside rel0layout, or null when none is open. Key
     * handling and goBack branch on it first: when it is non-null, keys go to the tile (the
     * messages, web browser, forecast, more-language and video kinds each get special cases) and
     * the carousel is not clicked. Every closing path calls rel0layout.removeView on it and then
     * sets it to null.
     */
    var tileFromMenuItem: BradabexTileView? = null

    companion object {
        private const val HEADER_ROOM_NUMBER_PREFIX = "RM"

        /**
         * Prefix that turns a tile image path into an asset URI when the path is neither an
         * existing file nor an integer resource id. For example, img/a.png is loaded from the
         * app's assets as img/a.png.
         */
        private const val IMAGE_FOLDER_SPECIFIER = "file:///android_asset/"

        /**
         * This flag is in the companion object, so every HomeFragment instance shares one value.
         * Shared by all instances. It is set only through setIsRelesed.
         * Set to true once the home player has been released after a movie tile starts.
         * Starts true, so the first call of getPlayerInstanse always builds a new player.
         */
        var isRelesed = true
        var TAG = "BradabexScrollMainActivity"

        /**
         * Called after every exoPlayer.release() in this class (onDestroy, onStop and the delayed
         * release for movie tiles), so getPlayerInstanse does not hand back a released instance.
         */
        fun setIsRelesed(isRelesed: Boolean) {
            this.isRelesed = isRelesed
        }

        fun removeTileFromMenuItem() {
        }
    }

    /**
     * True only after iconWithTextBackgroundChanger has started the template's video background.
     * While it is true, another run of that runnable skips playExoplayer, so the clip is not
     * restarted from the beginning. Image paths, playBackgroundVideoClip, onResume and onDestroy
     * set it back to false.
     */
    private var isBackground = false
    /**
     * Set to true when a screen flip starts (DISPLAY_SCREEN, tech login, goBackOneScreen) and to
     * false on cancel. While it is true, moveForward does nothing and goBack only handles tile
     * fragments, so a second key press cannot start another flip mid-animation.
     */
    var flipping = false
    /**
     * Kept so the next new-message broadcast can dismiss the previous count dialog before showing
     * the new one.
     */
    private var newMessageDialog: AlertDialog? = null
    /**
     * The dialog shown by showDialogReceiver, kept so the next broadcast can check whether it is
     * showing and which scenario it has.
     */
    var bradabexDialog: BradabexDialog? = null
    /**
     * Reminder dialog from broadcastReceiverNetflix. Each broadcast dismisses the previous one
     * before building a new one, so only one is on screen.
     */
    var netflixReminderAlertDialog: AlertDialog? = null

    /**
     * Player for the background video. playExoplayer releases the old instance before replacing
     * it. onStop and onDestroy release it, and the movie-tile path releases it after 900 ms. A
     * released instance stays in this field, which is why other code checks isRelesed or
     * playbackState rather than null.
     */
    var exoPlayer: SimpleExoPlayer? = null
    private var mImgListFiles: MutableList<Tile> = ArrayList()

    lateinit var videoTrackSelectionFactory: ExoTrackSelection.Factory
    var trackSelector: DefaultTrackSelector? = null
    var bandwidthMeter: BandwidthMeter? = null
    /**
     * Kept so its own button handlers and onDestroy can dismiss it.
     */
    private var accessibilityDialog: AlertDialog? = null
    /**
     * Application instance, set in onViewCreated. The fallback branch of centerItemClicked uses
     * its tileActivator through a safe call, so before onViewCreated that branch does nothing.
     */
    private var app: TViiiiApplication? = null
    private var alertDialogLB: AlertDialog? = null
    /**
     * All delayed work goes through handler?., so nothing is scheduled while it is null.
     * Created in onViewCreated, so each new view replaces the handler.
     */
    var handler: Handler? = null
    /**
     * Flip direction, +1 or -1, set by animateScrollGone and animateScrollShow from their isUp
     * argument. The list turns to (92 - 2) * multipler degrees: +90 going forward and -90 going
     * back.
     */
    var multipler = 0
    /**
     * Direction of the last navigation. moveForward sets it true and goBack sets it false before
     * calling goBackOneScreen, which passes it to animateScrollGone, so backward flips turn to -90
     * degrees.
     */
    private var isUp = true
    /**
     * The parental-control popup opened for a tech login without supervisor rights, or null. The
     * down, left, right and back keys dismiss it before doing anything else. While it exists, the
     * centre key does not call moveForward.
     */
    var popupParental: BradabexParentalControlPopupView? = null

    /**
     * Carousel positions, each |adapter position - 3|, appended before each forward flip in
     * centerItemClicked.
     */
    var history: MutableList<Int> = ArrayList()
    private var savedPosition = 0

    /**
     * Header widget switches copied from the view model's config in onViewCreated. When the config
     * is null at that point they stay false, which hides the widgets and skips their observers and
     * activate calls.
     */
    private var displayWeather: Boolean = false
    private var displayTime: Boolean = false
    private var displayNews: Boolean = false
    private var displayWelcome: Boolean = false

    private var screenLocations: List<Location> = ArrayList()


    /**
     * Attached to the carousel by updateMenuList; a repeated attach to the same list changes
     * nothing. The left and right buttons ask it, through findSnapView, which item is snapped.
     */
    private val linearSnapHelper = LinearSnapHelper()

    /**
     * Registered in onResume for INTENT_UI_WEATHER_UPDATE, which TOGGLE_TEMP sends, so switching
     * units redraws the header from DataManager.weather.
     */
    private val weatherUIUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadWeatherInfo()
        }
    }

    // An open new-messages dialog is replaced; in every other case a new dialog is opened.
    private val showDialogReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // The !! calls run only after the null check. A dialog that is already dismissed, or
            // that has another scenario, goes to the else branch: it is left as it is and a new
            // dialog is shown over it.
            if (bradabexDialog != null && bradabexDialog?.isShowing!! &&
                        bradabexDialog?.scenario_id!! == BradabexDialog.SCENARIO.NEW_MESSAGES) {
                bradabexDialog?.dismiss()
                bradabexDialog = BradabexDialog(
                        context,
                        intent
                )

                // A transparent window background means only the dialog's own layout is drawn,
                // without the default frame around it.
                bradabexDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                bradabexDialog?.show()

            } else {
                bradabexDialog = BradabexDialog(
                        context,
                        intent
                )

                bradabexDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                bradabexDialog?.show()

            }
        }
    }

    /**
     * Registered in onViewCreated and unregistered in onDestroy, not onPause. Its broadcasts are
     * therefore received from view creation until onDestroy, including while the fragment is
     * paused.
     */
    private val broadcastReceiverNetflix = object : NetflixReminderReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("ReceiverNetflix","onreceive")
            try {
                // Any previous reminder dialog is dismissed first, so repeated broadcasts leave
                // one dialog on screen.
                netflixReminderAlertDialog?.dismiss()

                if (context!=null){
                    // Title and message are the localized sign-out reminder fields of the reminder
                    // model in DataManager. A missing model or field yields null, and the builder
                    // then shows no message or no title.
                    netflixReminderAlertDialog = AlertDialog.Builder(
                        context,
                        R.style.AlertDialogCustom1
                    )
                        .setMessage(
                            (DataManager.netflixReminder.value as? NetflixReminderModel?)?.netflixMessage?.signoutReminder?.language?.getLocalizedText(
                                context
                            )
                        )
                        .setTitle((DataManager.netflixReminder.value as? NetflixReminderModel?)?.netflixMessage?.signoutReminder?.title)
                        .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
                        .create()

                    netflixReminderAlertDialog?.show()
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
            // The parent receiver's onReceive still runs afterwards, whether or not building the
            // dialog failed.
            super.onReceive(context, intent)
        }
    }

    private val newMessageReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.w("hsbdc","newMessageReceiver")
            // Does nothing while the messages tile fragment is the top child fragment.
            if (childFragmentManager.fragments.lastOrNull() !is MessagesTileFragment) {
                // Counts unread messages across every guest: with two guests holding 2 and 1
                // NOT_READ messages, the dialog says 3. setMessages runs once for each guest who
                // has any message, in guest order, each time with that guest's list alone.
                var notReadMessages = 0
                GuestUtils.getGuestsInformation(context)?.forEach {
                    val messages: List<MessageObject>? = TViiiiApplication.INSTANCE().dataLayer?.getAllPrivateMessages(it.guestReservationId)

                    if(!messages.isNullOrEmpty()) {
                        messages.forEach {
                            if(it.status == MessageObject.Status.NOT_READ.ordinal) {
                                notReadMessages++
                            }
                        }
                        viewModel.setMessages(messages)
                    }
                }
                // The old dialog is dismissed first, so only the latest count is on screen.
                if (newMessageDialog?.isShowing == true) {
                    newMessageDialog?.dismiss()
                }

                newMessageDialog = createNewMessageDialog(notReadMessages)
                newMessageDialog?.show()
            }
        }
    }
    private var bigWhenScrolled: Runnable? = null

    private var listener: ((value: Int) -> Unit)? = null
    private var backgroungChanger: Runnable? = null


    /**
     * Picks the background for the tile now in the middle of the carousel. onViewCreated hands
     * this runnable to CustomLayoutManager, and updateMenuList, goBack and onResume post it after
     * 10 ms so the new layout exists before centerView is read. The chosen title view's tag holds
     * the key into DataManager.config tiles, so that tag must be an Int.
     */
    val beckgroundChangerRunnable = Runnable {
        Log.d(TAG, "BackgroundChanger running")
        var itemTxt: TextView? = null
        try {
            // Any failure here, such as no view or a layout manager of another class, leaves
            // itemTxt null, and the code falls through to the template background.
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
            val layoutManager = recyclerView.layoutManager as CustomLayoutManager
            val view = layoutManager.centerView
            // centerView can be null before the first layout. Only icon and image holders carry a
            // title view; any other holder kind also ends on the template background.
            val curretnHolder  = if (view == null) null else requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view)
            itemTxt = if (curretnHolder is SampleAdapter.ViewHolderIcon) {
                view!!.findViewById<TextView>(R.id.item_text)
            } else {
                if (curretnHolder is SampleAdapter.ViewHolderImage) {
                    view!!.findViewById<TextView>(R.id.item_with_image_tv)
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val currentConfig = DataManager.config.value

        val gfx = currentConfig?.template?.body

        Log.d(TAG, "BackgroundChanger itemTxt = " + itemTxt?.text + " ")
        if (itemTxt != null) {
            // This cast is outside any try, so a tag that is not an Int throws out of the
            // runnable.
            val position: Int = itemTxt.tag as Int
            val currentTile = DataManager.config.value?.tiles?.get(position)
            // Movie tiles play their clip as the background and skip the image lookup entirely.
            if (isActionTipePlayVideo(currentTile)) {
                playBackgroundVideoClip(currentTile!!)
            } else {
                Log.d(TAG , "BackgroundChanger displayType == " + currentTile?.displayType)
                if (currentTile?.displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT) {
                        Log.d(TAG, "BackgroundChanger displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT")
                        iconWithTextBackgroundChanger(gfx).run()
                    } else {
                        Log.d(TAG, "BackgroundChanger displayType == NONONO BradabexTileView.DisplayType.ICON_WITH_TEXT")
                    val actionType = currentTile?.action?.actionType
                    // An external app without its own image shows the app icon as background
                    if (actionType == Action.ActionType.START_EXTERNAL_APP && currentTile!!.imagePath.getLocalizedText(requireContext()) == "") {
                        isBackground = false
                        backgroundIsImage()
                        try {
                            // The action parameter is the package name. An unknown package makes
                            // getApplicationIcon throw NameNotFoundException, which is caught, and
                            // the code continues with the image-path steps below.
                            val packageName = currentTile.action?.actionParam?.getLocalizedText(requireContext())
                            if (packageName != null) {
                                val packageManager = requireContext().packageManager
                                if (packageManager != null) {
                                    val icon = packageManager.getApplicationIcon(packageName)
                                    if (icon != null) {
                                        loadImageIntoBackground(icon)
                                    }
                                }
                            }
                            // Returns only once the icon load has been started. If an exception is
                            // thrown first, control continues to the path lookup.
                            return@Runnable
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                    try {
                        // The /%basedir%/ placeholder is replaced by the stored base directory:
                        // /%basedir%/img/a.png with base /storage/x/ becomes /storage/x/img/a.png,
                        // so the base must end with a slash. A null path makes imagePath!! throw,
                        // and the outer catch shows the template background.
                        val imagePath = currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())
                        if (File(imagePath!!).exists()) {
                            Log.d(TAG, "currentTile.imagePath = " + (currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())))
                            isBackground = false
                            backgroundIsImage()
                            loadImageIntoBackground(Uri.fromFile(File((currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString()))!!)))
                        } else {
                            // Not a local file: try it as a resource id, otherwise as an asset path
                            try {
                                Log.d(TAG, "currentTile.imagePath = " + (currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())))
                                isBackground = false
                                backgroundIsImage()
                                // A path made only of digits, such as 123, is loaded as a drawable
                                // resource id. Anything else throws NumberFormatException and is
                                // tried as an asset path.
                                loadImageIntoBackground((currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())?.toInt())!!)
                            } catch (e: NumberFormatException) {
                                Log.d(TAG, "currentTile.imagePath = $IMAGE_FOLDER_SPECIFIER" + (currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())))
                                isBackground = false
                                backgroundIsImage()
                                loadImageIntoBackground(Uri.parse(IMAGE_FOLDER_SPECIFIER + (currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString()))))
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // Any other failure, including a null path or a failed load call, ends on
                        // the template background.
                        iconWithTextBackgroundChanger(gfx).run()
                    }
                }

            }
        } else {
            try {
                iconWithTextBackgroundChanger(gfx).run()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Pushes screen 0 with no saved position onto the shared history. Screen 0 is the entry the
     * history observer and onResume treat as home: use_menu_halper shown and the down indicator
     * hidden.
     */
    internal fun andSetScreenIDFromBundle() {
        ScreensManager.addScreenToHistory(0, null)
    }

    /**
     * Key pre-handler. The checks run in order. Back on a browser tile view whose displayType is
     * not IFRAME clicks the back label. A child tile fragment, a forecast tile or a video tile
     * passes the event straight to super. Browser tiles get their page focus adjusted. The centre
     * key then opens the centred item or acts on the open tile. A few keys return false without
     * reaching super. Any new rule placed after the early returns is skipped for those cases.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean? {
        Log.d(TAG, "dispatchKeyEvent(event: $event)")
        try {
            if (event != null) {
                val keyAction = event.action
                if (keyAction == KeyEvent.ACTION_DOWN) {
                    val keyCode = event.keyCode
                    when (keyCode) {
                        KeyEvent.KEYCODE_BACK -> {
                            Log.i("backiconBack", "tileFromMenuItem = ${tileFromMenuItem?.tileTitle}")
                            Log.i("backiconBack", "tileFromMenuItem?.displayType = ${tileFromMenuItem?.displayType}")
                            Log.i("backiconBack", "tileFromMenuItem?.tile?.tileType = ${tileFromMenuItem?.tile?.tileType}")
                            // displayType is compared as a string, so only a value whose toString
                            // is IFRAME is excluded. For such tiles back continues to the checks
                            // below.
                            if (tileFromMenuItem != null && (tileFromMenuItem is BradabexTileViewWithWebBrowser) && tileFromMenuItem?.displayType.toString() != "IFRAME") {
                                requireView().findViewById<TextView>(R.id.backicon).performClick()
                                return true
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A child tile fragment on top receives every key through super, and none of the rules
        // below apply to it.
        var currentFragment = childFragmentManager.fragments.lastOrNull()
        when (currentFragment) {
            is BaseTileFragment  -> {
                return super.dispatchKeyEvent(event)
            }
        }

        // Forecast and video tile views also go straight to super. The one exception is the centre
        // key inside the detailed weather fragment, which returns false when focus is not on the
        // back label.
        when (tileFromMenuItem) {
            is BradabexTileForecast -> {
                var currentFragment = childFragmentManager.fragments.lastOrNull()
                when (currentFragment) {
                    is DetaledWeatherFragment -> {
                        if (event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            if (!(activity?.currentFocus != null && activity?.currentFocus?.id == requireView().findViewById<TextView>(R.id.backicon).id)) {
                                Log.d(TAG, "dispatchKeyEvent(event: $event)")
                                return false
                            }
                        }
                    }
                }
                return super.dispatchKeyEvent(event)
            }
            is BradabexTileViewWithVideoView -> {

               return super.dispatchKeyEvent(event)
            }

        }


        // For a browser tile, every key except back first asks the page for the focused element's
        // class. The callback runs later, after this method has returned, so it cannot change this
        // key's result.
        try {
            if (event != null) {
                if (event.keyCode != KeyEvent.KEYCODE_BACK) {
                    if (tileFromMenuItem != null&&tileFromMenuItem is BradabexTileViewWithWebBrowser) {
                        (tileFromMenuItem as BradabexTileViewWithWebBrowser).webView?.evaluateJavascript("document.activeElement.className", object :   ValueCallback<String> {
                            override fun onReceiveValue(value: String) {
                                // When the product modal is open, move focus to its minus button
                                if(value.contains("modal fade product-modal in")) {
                                    (tileFromMenuItem as BradabexTileViewWithWebBrowser).webView?.evaluateJavascript("document.getElementsByClassName(\"btn product-minus-btn tv-ctrl\")[0].focus()",
                                        ValueCallback<String> { }
                                    );

                                }
                            }

                        })

                    }
                }
            }
        } catch (e: Exception) {
        }
        // Centre key down on API 26 and above. With a tile view open, the key is forwarded to the
        // messages view or turned into a click on the focused view. With none open and no parental
        // popup, it opens the centred item through moveForward and dims the up arrow as press
        // feedback.
        if ((event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && event.action == KeyEvent.ACTION_DOWN) {
            Log.d(TAG, "dispatchKeyEvent KEYCODE_DPAD_CENTER")
            if (tileFromMenuItem != null) {
                Log.d(TAG, "dispatchKeyEvent tileFromMenuItem != null")
                if (tileFromMenuItem is BradabexMessagesTileView) {
                    Log.d(TAG, "dispatchKeyEvent tileFromMenuItem is BradabexMessagesTileView")
                    (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(event.keyCode, event)
                }else if(tileFromMenuItem is BradabexTileViewWithWebBrowser) {
                    // Only a focused view with click listeners is clicked. The more-language
                    // branch below clicks the focused view without that check and returns false.
                    if (activity?.currentFocus?.hasOnClickListeners() == true) {
                        activity?.currentFocus?.performClick()
                    }
                } else if (tileFromMenuItem is BradabexTileViewMoreLanguage) {
                    Log.d(TAG, "dispatchKeyEvent BradabexTileViewMoreLanguage ${activity?.currentFocus?.hasOnClickListeners()}")
                    activity?.currentFocus?.performClick()
                    return false
                }

            }
            else {
                Log.d(TAG, "dispatchKeyEvent else")
                if (popupParental == null) {
                    Log.d(TAG, "dispatchKeyEvent popupParental == null")
                    moveForward()
                    requireView().findViewById<ImageView>(R.id.halp_arrow_up).alpha = 0.2f
                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).isPressed = true
                    return false
                }
            }
        } else if ((event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && event.action == KeyEvent.ACTION_UP) {
            if (popupParental==null) {
                onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null)
                return false
            }
        }


        // The same centre-key handling for API 25 and below, without the browser and more-language
        // cases. The two API ranges do not overlap, so each event meets only one of the two
        // blocks.
        if ((event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) && event.action == KeyEvent.ACTION_DOWN) {
            Log.d(TAG, "dispatchKeyEvent KEYCODE_DPAD_CENTER")
            if (tileFromMenuItem != null) {
                Log.d(TAG, "dispatchKeyEvent tileFromMenuItem != null")
                if (tileFromMenuItem is BradabexMessagesTileView) {
                    Log.d(TAG, "dispatchKeyEvent tileFromMenuItem is BradabexMessagesTileView")
                    (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(event.keyCode, event)
                }
            } else {
                Log.d(TAG, "dispatchKeyEvent else")
                if (popupParental == null) {
                    Log.d(TAG, "dispatchKeyEvent popupParental == null")
                    moveForward()
                    requireView().findViewById<ImageView>(R.id.halp_arrow_up).alpha = 0.2f
                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).isPressed = true
                    return false
                }
            }
        } else if ((event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) && event.action == KeyEvent.ACTION_UP) {
            if (popupParental==null) {
                onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null)
                return false
            }
        }

        if ((event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && event.action == KeyEvent.ACTION_UP) {
            Log.d(TAG, "dispatchKeyEvent KEYCODE_DPAD_CENTER")
            if (popupParental==null) {
                onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null)
                return false
            }
        }

        // ACTION_MULTIPLE with KEYCODE_UNKNOWN carries a character string rather than a single
        // key. On API 26 and above it returns false and never reaches super.
        if (event?.keyCode == KeyEvent.KEYCODE_UNKNOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && event.action == KeyEvent.ACTION_MULTIPLE) {
            return false
        }

        // The digit 8 key on API 26 and above also returns false without reaching super.
        if (event?.keyCode == KeyEvent.KEYCODE_8 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false
        }


        return super.dispatchKeyEvent(event)
    }


    /**
     * Fills the back label and the navigation hint labels with localized strings. Each string
     * resource is passed to StringManager.getLocalizedValue as a key. The hint labels are
     * upper-cased with the default locale, so the device locale decides the casing rules, while
     * the back label gets a "< " prefix instead. It uses view!!, so it must run after the view
     * exists, as it does in onViewCreated.
     */
    private fun fillInViews() {
        val sl = StringManager
        val res = view!!.findViewById<TextView>(R.id.backicon)
        res.text = "< " + sl.getLocalizedValue(this.resources.getString(R.string.back), requireContext())

        val vsl = view!!.findViewById<TextView>(R.id.text_view_scroll_left)
        vsl.text = sl.getLocalizedValue(
                this.resources.getString(R.string.scroll),
                requireContext()
            ).uppercase(Locale.getDefault())

        val vsr = view!!.findViewById<TextView>(R.id.text_view_scroll_right)
        vsr.text = sl.getLocalizedValue(
                this.resources.getString(R.string.scroll),
                requireContext()
            ).uppercase(Locale.getDefault())

        val vtop = view!!.findViewById<TextView>(R.id.text_view_scroll_top)
        vtop.text =
            sl.getLocalizedValue(
                this.resources.getString(R.string.open_for_main_activity),
                requireContext()
            ).uppercase(Locale.getDefault())

        val vbottom = view!!.findViewById<TextView>(R.id.text_view_scroll_bottom)
        vbottom.text = sl.getLocalizedValue(
            this.resources.getString(R.string.back_for_main_activity),
            requireContext()
        ).uppercase(Locale.getDefault())

        val tv = view!!.findViewById<TextView>(R.id.textView)
        tv.text = sl.getLocalizedValue(
            this.resources.getString(R.string.to_use_menu_scroll),
            requireContext()
        ).uppercase(Locale.getDefault())

        val tv2 = view!!.findViewById<TextView>(R.id.textView2)
        tv2.text = sl.getLocalizedValue(
            this.resources.getString(R.string.open_for_textview),
            requireContext()
        ).uppercase(Locale.getDefault())

        val tv3 = view!!.findViewById<TextView>(R.id.textView3)
        tv3.text = sl.getLocalizedValue(
            this.resources.getString(R.string.back_for_textview),
            requireContext()
        ).uppercase(Locale.getDefault())
    }

    /**
     * Stores one global scale on the application, which later sizes the carousel, the tile
     * container and ViewUtils.ScaleViews. A 1280-pixel-wide screen gives 1280 / 1920 = 0.667, and
     * a 3840 one gives 2.0. It must run before any of those sizes are computed.
     */
    private fun setScale() {
        Log.d(TAG, "setScale()")
        val screenWidth = TileUtils.getScreenWidth(requireContext().applicationContext)
        Log.d(TAG, "ScreenW = $screenWidth")
        // scale for different resolutions
        // 1920 is reference screen width
        val scale = screenWidth.toDouble() / 1920
        Log.d(TAG, "scale = $scale")
        TViiiiApplication.setScale(scale)
    }

    /**
     * Shows or hides the up, down, left and right hints together. onViewCreated hides them all at
     * start.
     */
    internal fun setNavElementsVisibility(visibility: Int) {
        view!!.findViewById<ImageView>(R.id.halp_arrow_up).visibility = visibility
        view!!.findViewById<TextView>(R.id.text_view_scroll_top).visibility = visibility
        view!!.findViewById<ImageView>(R.id.halp_arrow_down).visibility = visibility
        view!!.findViewById<TextView>(R.id.text_view_scroll_bottom).visibility = visibility
        view!!.findViewById<ConstraintLayout>(R.id.left).visibility = visibility
        view!!.findViewById<ConstraintLayout>(R.id.right).visibility = visibility
    }

    /**
     * Order matters in this method. The config flags are read before the observers that depend on
     * them, setScale runs before ViewUtils.ScaleViews and every size computed from
     * TViiiiApplication.scale, and the layout manager is set before any updateMenuList can run.
     * onProceed fires last, once every view and listener is in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // FLAG_KEEP_SCREEN_ON is set on the activity window, so it applies to the whole activity,
        // not only this fragment.
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setNavElementsVisibility(View.GONE)

        fillInViews()

        // Tied to viewLifecycleOwner, so the observer receives onProceed only while this view
        // exists. The call at the end of this method, or a button of the startup accessibility
        // dialog, triggers it.
        viewModel.onProceed.observe(viewLifecycleOwner, ProceedObserver(this))

        activity?.registerReceiver(broadcastReceiverNetflix, IntentFilter("com.bradabex.viggoandroidtvlauncher.NETFLIX_REMINDER_BROADCAST"))
        // Without a loaded config the home activity is started, but this method still runs to the
        // end.
        if (DataManager.config.value == null)
            startActivity(Intent(context, BradabexHomeActivity::class.java))


        Log.d(TAG, "onCreate")

        // A null config keeps each flag's current value, which is false on first creation.
        displayNews = viewModel?.config?.value?.isDisplayNews ?: displayNews
        displayTime = viewModel?.config?.value?.isDisplayTime ?: displayTime
        displayWeather = viewModel?.config?.value?.isDisplayWeather ?: displayWeather
        displayWelcome = viewModel?.config?.value?.isDisplayWelcome ?: displayWelcome


        app = requireContext().applicationContext as TViiiiApplication


        handler = Handler()

        // Whenever the screen history changes, the top entry decides the chrome. Screen 0 or no
        // entry shows the home helper and, if enabled, the news, and hides the down arrow. Any
        // other screen hides helper and news and shows the down arrow.
        viewModel?.screenHistory?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it.pop()?.first == 0 || it.pop()?.first == null) {
                    requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility =
                        View.GONE


                    if (displayNews) {
                        requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility =
                            View.VISIBLE

                    }
                } else {
                    Log.d("ScreenManager", "it.pop()?.first")
                    requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility =
                        View.GONE
                    requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility =
                        View.VISIBLE


                }
            }
            Log.d("ScreenManager", "history " + it?.pop()?.first + "  size " + it?.size())

        })


        setScale()


        // Times ViewUtils.ScaleViews over masterlinlayout; the duration is only logged.
        val time1 = System.currentTimeMillis()
        ViewUtils.ScaleViews(
            requireContext(),
            requireView().findViewById<ConstraintLayout>(R.id.masterlinlayout),
            TViiiiApplication.scale
        )
        val time2 = System.currentTimeMillis()


        val diff: Long = time2 - time1
        Log.d(TAG, "time for scale $diff milliseconds")
        // Carousel size in scaled pixels. At scale 0.667 on a 1280-wide screen it is 285 × 0.667 =
        // 190 high and 1280 − 180 = 1100 wide. updateMenuList reads this width to pad short lists.
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
        layoutManager.layoutParams.height = ((285 * TViiiiApplication.scale).toInt())
        layoutManager.layoutParams.width =
            (TileUtils.getScreenWidth(layoutManager.context) - (270 * TViiiiApplication.scale).toInt())

        // News is observed only when enabled. Each new value stops the view before starting it
        // with the new sources, so it is never activated twice without a deactivate in between.
        if (displayNews) {
            viewModel?.news?.observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    requireView().findViewById<BradabexNewsView>(R.id.main_activity_news)
                        .deactivate()
                    requireView().findViewById<BradabexNewsView>(R.id.main_activity_news)
                        .activate(it)
                }

            })
        }

        // Renders the same way as loadWeatherInfo but is driven by the view model's weather. A
        // null value leaves the header untouched, whereas loadWeatherInfo hides it.
        if (displayWeather) {
            viewModel?.weather?.observe(viewLifecycleOwner, Observer { weatherObject ->
                weatherObject?.let {
                    Log.d(TAG, "weatherObject != null")
                    requireView().findViewById<ImageView>(R.id.cloud).visibility = View.VISIBLE
                    requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).visibility =
                        View.VISIBLE
                    val weatherIconResourceId = WeatherUtils.getWeatherIcon(it.condition)
                    // A non-positive id means WeatherUtils has no icon for the condition, and the
                    // icon is then removed with GONE.
                    if (weatherIconResourceId > 0) {
                        Log.d(TAG, "weatherIconResourceId > 0")
                        ContextCompat.getDrawable(requireContext(), weatherIconResourceId)
                            ?.let { weatherIcon ->
                                Log.d(TAG, "weatherIcon != null")
                                requireView().findViewById<ImageView>(R.id.cloud).visibility =
                                    View.VISIBLE
                                requireView().findViewById<ImageView>(R.id.cloud)
                                    .setImageDrawable(weatherIcon)
                            }
                    } else {
                        Log.d(TAG, "weatherIcon == null")
                        requireView().findViewById<ImageView>(R.id.cloud).visibility = View.GONE
                    }
                    // The units preference is false for Celsius and true for Fahrenheit.
                    // format_weather takes the high, the low and the unit title, in that order.
                    if (!Preferences.getTemperatureUnits(requireContext())) {
                        requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).text =
                            String.format(
                                resources.getString(R.string.format_weather),
                                it.highC,
                                it.lowC,
                                resources.getString(R.string.title_celsius)
                            )
                    } else {
                        requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).text =
                            String.format(
                                resources.getString(R.string.format_weather),
                                it.highF,
                                it.lowF,
                                resources.getString(R.string.title_fahrehneit)
                            )
                    }
                    Log.d(TAG, "end loadWeatherInfo()")
                }
            })
        }



        viewModel?.guestName?.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.txtguestname).text = it
        })

        //set mid icon (company logo)
        try {
            Log.d(
                TAG,
                "center logo path " + DataManager.config.value?.icons?.businessUnit?.iconPath?.getLocalizedText(
                    requireContext()
                )
                    ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())
                        + " file exist " + File(DataManager.config.value?.icons?.businessUnit?.iconPath?.getLocalizedText(
                    requireContext()
                )?.replace(
                    "/%basedir%/",
                    Preferences.getKeyBaseDir(requireContext()).toString()
                )).exists()
            )

            // Glide loads the business-unit logo file after the %basedir% substitution, and a
            // missing file shows viggologo through error(). A null icon path makes File throw; the
            // catch prints it and the icon stays as laid out.
            Glide.with(this@HomeFragment)
                .load(
                    File(
                        DataManager.config.value?.icons?.businessUnit?.iconPath?.getLocalizedText(
                            requireContext()
                        )
                            ?.replace(
                                "/%basedir%/",
                                Preferences.getKeyBaseDir(requireContext()).toString()
                            )
                    )
                )
                .apply(RequestOptions().error(R.drawable.viggologo))
                .into(requireView().findViewById<ImageView>(R.id.middleicon))


        } catch (e: Exception) {
            e.printStackTrace()

        }


        requireView().findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE

        // The layout manager is given the list itself and beckgroundChangerRunnable. centerView,
        // findTileByPosition, removeCallbacks and the zero-distance scrollHorizontallyBy calls
        // elsewhere in this class are all made on this object.
        val circle_recicler_view = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
        val layoutManagerRecycler =
            CustomLayoutManager(circle_recicler_view.context, RecyclerView.HORIZONTAL, false, circle_recicler_view,beckgroundChangerRunnable)
        circle_recicler_view.layoutManager = layoutManagerRecycler

        requireView().findViewById<ConstraintLayout>(R.id.right)
            .setOnClickListener {

                val recyclerview = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                if (recyclerview != null) {
                    try {

                        // Jumps four items past the snapped one (one on a short list, whose row
                        // is the middle slot: see updateMenuList), and wraps to 0 when fewer
                        // remain. With 10 items, snapped 5 goes to 9 and snapped 6 goes to 0.
                        // No snapped view or adapter makes the !! throw, and the catch absorbs it.
                        val step = if (recyclerview.paddingLeft > 0) 1 else 4
                        if (recyclerview.getChildAdapterPosition(linearSnapHelper.findSnapView(recyclerview.layoutManager)!!) + step <= requireView().findViewById<RecyclerView>(
                                R.id.circle_recicler_view
                            ).adapter?.itemCount!! - 1
                        ) {
                            recyclerview.smoothScrollToPosition(
                                recyclerview.getChildAdapterPosition(
                                    linearSnapHelper.findSnapView(
                                        recyclerview.layoutManager
                                    )!!
                                ) + step
                            )
                        } else {
                            recyclerview.smoothScrollToPosition(
                                0
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }


            }
        requireView().findViewById<ConstraintLayout>(R.id.left)
            .setOnClickListener {

                val recyclerview = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                if (recyclerview != null) {
                    try {
                        Log.d(TAG, "left pressed it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!) " + recyclerview.getChildAdapterPosition(linearSnapHelper.findSnapView(recyclerview.layoutManager)!!))

                        // Mirrors the right button: it moves back four (one on a short list), and
                        // wraps to the last item below 0. With 10 items, snapped 3 goes to 9. Only
                        // NullPointerException is caught here.
                        val step = if (recyclerview.paddingLeft > 0) 1 else 4
                        if (recyclerview.getChildAdapterPosition(linearSnapHelper.findSnapView(recyclerview.layoutManager)!!) - step >= 0) {
                            recyclerview.smoothScrollToPosition(
                                recyclerview.getChildAdapterPosition(
                                    linearSnapHelper.findSnapView(
                                        recyclerview.layoutManager
                                    )!!
                                ) - step
                            )
                        } else {
                            recyclerview.adapter?.let { it1 ->
                                recyclerview.smoothScrollToPosition(
                                    it1.itemCount - 1
                                )
                            }
                        }

                    } catch (e: NullPointerException) {

                    }

                }


            }

        // The up indicator opens the centred item and the down indicator goes back; they are the
        // touch counterparts of the up and down keys.
        requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).setOnClickListener {

            moveForward()

        }
        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).setOnClickListener {

            goBack()

        }



        // The back label acts only while a tile view or a tile fragment is open. On the bare
        // carousel a click does nothing.
        requireView().findViewById<TextView>(R.id.backicon).setOnClickListener {
            Log.d("backiconBack", "pressed")
            if (tileFromMenuItem != null || childFragmentManager.fragments?.lastOrNull() is BaseTileFragment) {
                goBack()

            }
        }
        // Focus colours: black text while the back label is focused, white otherwise.
        requireView().findViewById<TextView>(R.id.backicon).onFocusChange { view, b ->
            Log.d(
                "backiconBack",
                "focused $b ${view.isClickable} ${view.hasOnClickListeners()}"
            )
            if (b)
                requireView().findViewById<TextView>(R.id.backicon)?.textColor = Color.BLACK
            else
                requireView().findViewById<TextView>(R.id.backicon)?.textColor = Color.WHITE

        }
        // close the tile opened from the menu and restore the home screen controls
        requireView().findViewById<RelativeLayout>(R.id.rel0layout).setOnClickListener {
            if (tileFromMenuItem != null) {

                requireView().findViewById<RelativeLayout>(R.id.rel0layout)
                    .removeView(tileFromMenuItem)
                tileFromMenuItem = null
                requireView().findViewById<TextView>(R.id.backicon).visibility =
                    View.GONE

                requireView().findViewById<ConstraintLayout>(R.id.buttomBar).visibility =
                    View.VISIBLE


                // On screen 0 this hides the helper and shows the down indicator; any other screen
                // gets the opposite.
                if (ScreensManager.screenHistory.value?.pop()?.first == 0) {
                    requireView().findViewById<View>(R.id.use_menu_halper).visibility =
                        View.GONE

                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility =
                        View.VISIBLE

                } else {
                    requireView().findViewById<View>(R.id.use_menu_halper).visibility =
                        View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility =
                        View.GONE
                }
                requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).visibility =
                    View.VISIBLE

                requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility =
                    View.VISIBLE

                requireView().findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE
            }

        }



        Log.d("displayWeather", displayWeather.toString())
        // displayWelcome hides both the greeting and the guest-name bar, while the time and
        // weather widgets each follow their own flag.
        if (!displayWelcome) {
            requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = View.GONE
        }

        if (!displayWelcome) {
            requireView().findViewById<RelativeLayout>(R.id.guestnamebar).visibility = View.GONE
        }

        if (!displayTime) {
            requireView().findViewById<LinearLayout>(R.id.time_widget).visibility = View.GONE
        }

        if (!displayWeather) {
            requireView().findViewById<LinearLayout>(R.id.weather_widget).visibility = View.GONE

        }
        // MessagesObserver receives this fragment and the view model's message lists, including
        // the ones newMessageReceiver sets.
        viewModel?.messages?.observe(viewLifecycleOwner, MessagesObserver(this))

        // Tile fragments go in this 1440 × 800 box placed at 284, 222 from the top left, all
        // scaled; at scale 0.5 that is 720 × 400 at 142, 111. Fullscreen web fragments use
        // tile_fullscreen_container instead.
        val tileContainer = requireView().findViewById<FrameLayout>(R.id.tile_container)

        tileContainer.layoutParams = RelativeLayout.LayoutParams(
            (1440 * TViiiiApplication.scale).toInt(),
            (800 * TViiiiApplication.scale).toInt()
        ).apply {
            this.setMargins(
                (284 * TViiiiApplication.scale).toInt(),
                (222 * TViiiiApplication.scale).toInt(),
                0,
                0
            )

        }
        Log.d(
            TAG,
            "DataManager.netflixReminder.value?.NetflixMessage?.SignoutReminder?.Language = ${
                DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.language?.getLocalizedText(
                    requireContext()
                )
            } DataManager.netflixReminder.value?.NetflixMessage?.SignoutReminder?.Title ${DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.title}"
        )

        Log.i("jksdhbhjksv", "Bradabex -> " + Bradabex.isAccessibilityServiceEnabled(requireContext(), BradabexAccessibilityService::class.java) + ", Preferences -> " + Preferences.getAccessibilityEnabled(requireContext()))
        // The prompt appears only when the preference says the service is wanted but it is not
        // running; in every other case onProceed fires at once. If showing the dialog throws, only
        // a log line follows.
        if (!Bradabex.isAccessibilityServiceEnabled(
                requireContext(),
                BradabexAccessibilityService::class.java
            )
            && Preferences.getAccessibilityEnabled(requireContext())
        ) {

            try {
                // Passing null makes the dialog's buttons call onProceed, so startup continues
                // after either answer.
                accessibilityDialog = createAccessibilityDialog(null)
                accessibilityDialog?.show()
            } catch (e: Exception) {
                Log.e(
                    "ServiceEnableCheck",
                    "BradabexHomeActivity.showAlertDialog: " + e.message
                )
            }


        } else {
            viewModel.onProceed.call()
        }

    }


    /**
     * Non-cancelable progress dialog built from R.layout.progress. It is already showing when
     * returned, and CHANGE_LANGUAGE passes it to MultilangUtils.updateLanguageAndRefreshUI.
     */
    private fun createLoadingDialog(): AlertDialog {
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setView(R.layout.progress)
        dialogBuilder.setCancelable(false)
        val dialog = dialogBuilder.create()
        dialog.apply { show() }
        return dialog
    }

    /**
     * Builds the unread-count dialog but does not show it. The message joins you_have, the count
     * and new_messages lower-cased with the default locale, separated by single spaces, for
     * example "You have 3 new messages" when the strings localize that way. Both texts go through
     * Html.fromHtml, so markup in them is rendered. It is not cancelable, so only OK closes it.
     */
    private fun createNewMessageDialog(count: Int): AlertDialog {
        val spannedTitle = Html.fromHtml(
            StringManager.getLocalizedValue(resources.getString(R.string.new_messages), requireContext())
        )
        val spanned = Html.fromHtml(
            StringBuilder().append(StringManager.getLocalizedValue(resources.getString(R.string.you_have), requireContext())).append(' ').append(count).append(' ')
                .append(
                    StringManager.getLocalizedValue(resources.getString(R.string.new_messages), requireContext()).lowercase(Locale.getDefault())
                ).toString()
        )
        val btnOkText =  StringManager.getLocalizedValue(resources.getString(R.string.ok), requireContext())
        val messagesDialog: AlertDialog = AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom1)
            .setCancelable(false)
            .setTitle(spannedTitle)
            .setMessage(spanned)
            .setPositiveButton(btnOkText) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }.create()
        return messagesDialog
    }

    /**
     * Prompt that sends the user to system settings to turn on the accessibility service. view is
     * the carousel item that asked (SET_BRADABEX_AS_DEFOULT), or null at startup. With a view, the
     * item's checkbox icon shows the answer; without one, onProceed fires so startup goes on. The
     * item's holder must be an icon holder, or the cast throws.
     */
    private fun createAccessibilityDialog(view: View?): AlertDialog {
        val alertDialog: AlertDialog = AlertDialog.Builder(requireContext(),R.style.AlertDialogCustom1)
            .setCancelable(false)
            .setIcon(R.drawable.ic_accessibility)
            .setTitle("Start Accessibility Service?")
            .setMessage(
                "Please go to Settings > Device Preferences > Accessibility and enable Bradabex Hospitality Launcher for easy navigation and full functionality"
            )
            .setPositiveButton(
                "OK",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        accessibilityDialog?.dismiss()
                        // OK records the preference as true before opening settings. The startup
                        // check in onViewCreated therefore prompts again while the service is
                        // still off.
                        Preferences.setAccessibilityEnabled(requireContext(), true)
                        val mIntent = Intent(android.provider.Settings.ACTION_SETTINGS)
                        startActivity(mIntent)
                        if (view != null) {
                            (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(
                                view
                            ) as SampleAdapter.ViewHolderIcon).iv.setImageResource(
                                R.drawable.ic_circle_checkbox_chacked
                            )
                        } else {
                            viewModel.onProceed.call()
                        }
                        Log.d("NDKJNDKJD", "HOUDHDUH " + Preferences.getAccessibilityEnabled(requireContext()));
                    }
                })
            .setNegativeButton(
                "CANCEL",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                        accessibilityDialog?.dismiss()
                        // Cancel records false, so the startup check in onViewCreated stops
                        // prompting.
                        Preferences.setAccessibilityEnabled(requireContext(), false)
                        if (view != null) {
                            (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(
                                view
                            ) as SampleAdapter.ViewHolderIcon).iv.setImageResource(
                                R.drawable.ic_circle_checkbox_unchacked
                            )
                        } else {
                            viewModel.onProceed.call()
                        }
                        Log.d("NDKJNDKJD", "HOUDHDUH " + Preferences.getAccessibilityEnabled(requireContext()));
                    }
                }).create()
        // The buttons are styled in onShow because getButton returns null before the dialog is
        // shown. Both buttons become 80 × 40 dp, and the positive one takes focus so the remote's
        // centre key lands on it.
        alertDialog.setOnShowListener(object : DialogInterface.OnShowListener{
            override fun onShow(alertDialog:DialogInterface ) {
                val positiveButton: Button = (alertDialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                positiveButton.setBackgroundResource(R.drawable.bg_txt_accessibility_dialog)
                positiveButton.setLayoutParams(LinearLayout.LayoutParams(
                    dpToPx(80, requireContext()), dpToPx(40, requireContext())))
                positiveButton.requestFocus()
                val negativeButton: Button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                negativeButton.setBackgroundResource(R.drawable.bg_txt_accessibility_dialog)
                negativeButton.setLayoutParams(LinearLayout.LayoutParams(
                    dpToPx(80, requireContext()), dpToPx(40, requireContext())))
            } })
        return alertDialog
    }

    /**
     * Fills the carousel with the tiles of screenId and scrolls to a start item. With needHistory
     * true it restores the scroll position saved in the top history entry, as when going back.
     * With false it starts at the screen's location with the lowest scrollIndex. A new
     * SampleAdapter is built on every call. Any exception is printed and leaves whatever was set
     * before it.
     */
    fun updateMenuList(needHistory: Boolean,tiles: List<Tile?>, screenId: Int) {
        try {
            val sampleAdapter = SampleAdapter(tiles, requireContext())
            // A click hides the background view at once and runs TileClickHandler 200 ms later, on
            // a Handler created here rather than the fragment's handler field.
            sampleAdapter.setOnClick { tile, position, view ->
                val handler = Handler()
                requireView().findViewById<View>(R.id.background).visibility = View.INVISIBLE
                handler.postDelayed({
                    TileClickHandler(sampleAdapter, this).invoke(tile, position, view)
                }, 200)
            }
            val recyclerView = requireView().findViewById<View>(R.id.circle_recicler_view) as RecyclerView
            recyclerView.adapter = sampleAdapter
            // centerTileId is the tile of the location with the smallest scrollIndex. A null
            // config or screen makes centerId!! throw, and an empty location list makes get(0)
            // throw; both end in the catch below before any scroll.
            var centerId: List<Location>? = null
            var centerTileId:Int? = null
            DataManager.config.value?.let {
                centerId = it.screens?.get(screenId)?.locations?.sortedWith(compareBy { location -> location.scrollIndex })
                centerTileId = centerId?.get(0)?.tileId
            }
            var iter = 0
            for (a in centerId!!){
                Log.d("mscroll","sortedLoc = ${a.scrollIndex}")
            }
            Log.d("mscroll","centerid= $centerTileId")
            // The loop does not stop at the first match, so iter is the last index whose tile has
            // that id, or stays 0 when none matches.
            for (i in 0 until tiles.size) {
                Log.d("mscroll","mImgList.id = ${tiles[i]?.id}")
                if (tiles[i]?.id == centerTileId){
                    iter = i
                    Log.d("mscroll","iter = $iter")
                }
            }

            linearSnapHelper.attachToRecyclerView(requireView().findViewById<View>(R.id.circle_recicler_view) as RecyclerView)
            requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)?.adapter?.let {
                // middle position of the adapter; aligned down to a multiple of the tile count below
                var it = Math.round(it.itemCount.toFloat() / 2.toFloat())
                Log.d(TAG, "recyclerView?.adapter?.itemCount?.div(2) = ${requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)?.adapter?.itemCount?.div(2)}, will scroll to $it")
                // Under seven tiles the position is a plain tile index, with no alignment or
                // offset. The list is padded to one slot in the middle (clipToPadding is off), so
                // its first and last tiles can come to the middle and the scrolled-to tile lands
                // there.
                if(tiles.size < 7) {
                    // room is the padding on each side that lets an item sit in the middle. For a
                    // list 1100 wide and items 250 wide, it is (1100 − 250) / 2 = 425. ITEM_WIDTH
                    // is scaled the same way as the list width.
                    val room = (recyclerView.layoutParams.width - (SampleAdapter.ITEM_WIDTH * TViiiiApplication.scale).toInt()) / 2
                    recyclerView.setPadding(room, 0, room, 0)
                    if (needHistory) {
                        ScreensManager.screenHistory.value?.pop()
                            ?.second?.let {
                            requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                                .scrollToPosition(it)
                        }
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                            .scrollToPosition(iter)
                    }
                }
                else {
                    // Seven or more tiles drop the padding. The history top is read once here,
                    // before the needHistory branch reads it again.
                    recyclerView.setPadding(0, 0, 0, 0)
                    ScreensManager.screenHistory.value?.pop()
                    if (needHistory) {
                        ScreensManager.screenHistory.value?.pop()
                            ?.second?.let {
                            requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                                .scrollToPosition(it)
                        }
                    } else {
                        // The scroll target is it rounded down to a multiple of the tile count,
                        // plus iter − 3. With itemCount 1000 and 10 tiles, it is 500, already
                        // aligned, so iter 5 gives 502 (502 % 10 = 2) and iter 1 gives 498.
                        requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).scrollToPosition(
                            ((it - (it % tiles.size)) +
                                    ((iter - 3))))
                        Log.d("mscroll", "it-(it.rem(mImgListFiles.size)) = ${it - (it % tiles.size)} (edition-3) = ${iter - 3}")
                    }
                }
                // After 10 ms, once the new adapter has been laid out, a zero-distance
                // scrollHorizontallyBy makes CustomLayoutManager run its scroll pass without
                // moving. It passes null recycler and state, which that class has to accept.
                handler?.postDelayed(object : Runnable {
                    override fun run() {
                        val layoutManager = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)?.layoutManager
                        if (layoutManager is CustomLayoutManager) {
                            layoutManager.scrollHorizontallyBy(0, null, null)
                        }
                    }
                }, 10)

                // The background is recomputed for the new centre item after the same delay.
                handler?.postDelayed(beckgroundChangerRunnable,10)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }


    /**
     * Redraws the header weather from DataManager.weather when weatherUIUpdateReceiver fires. A
     * null value hides icon and text with INVISIBLE, which keeps their space; a condition without
     * an icon hides only the icon, with GONE. It needs the view, and the receiver is registered
     * only between onResume and onPause.
     */
    private fun loadWeatherInfo() {
        Log.d(TAG, "start loadWeatherInfo()")
        val weatherObject = DataManager.weather.value
        if (weatherObject == null) {
            Log.d(TAG, "weatherObject == null")
            requireView().findViewById<ImageView>(R.id.cloud).visibility = View.INVISIBLE
            requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).visibility =
                View.INVISIBLE
        } else {
            Log.d(TAG, "weatherObject != null")
            requireView().findViewById<ImageView>(R.id.cloud).visibility = View.VISIBLE
            requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).visibility =
                View.VISIBLE
            val weatherIconResourceId: Int =
                WeatherUtils.getWeatherIcon(weatherObject.condition)
            if (weatherIconResourceId > 0) {
                Log.d(TAG, "weatherIconResourceId > 0")
                val weatherIcon = ContextCompat.getDrawable(requireContext(), weatherIconResourceId)
                if (weatherIcon != null) {
                    Log.d(TAG, "weatherIcon != null")
                    requireView().findViewById<ImageView>(R.id.cloud).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.cloud).setImageDrawable(weatherIcon)
                }
            } else {
                Log.d(TAG, "weatherIcon == null")
                requireView().findViewById<ImageView>(R.id.cloud).visibility = View.GONE
            }
            if (!Preferences.getTemperatureUnits(requireContext())) {
                requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).text = String.format(
                    resources.getString(R.string.format_weather),
                    weatherObject.highC, weatherObject.lowC,
                    resources.getString(R.string.title_celsius)
                )
            } else {
                requireView().findViewById<BradabexTextView>(R.id.tvHeaderWeather).text = String.format(
                    resources.getString(R.string.format_weather),
                    weatherObject.highF, weatherObject.lowF,
                    resources.getString(R.string.title_fahrehneit)
                )
            }
            Log.d(TAG, "end loadWeatherInfo()")
        }
    }


    /**
     * Starts the clock, date, greeting and news views that the display flags allow. onResume calls
     * it, and deactivateDynamicObjects stops the same views in onPause.
     */
    private fun activateDynamicObjects() {
        if (displayTime) {
            requireView().findViewById<BradabexDigitalClock>(R.id.tdcClock).activate()
            requireView().findViewById<BradabexDateText>(R.id.txtdate).activate()
        }
        if (displayWelcome) {
            requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting).activate()
        }
        if (displayNews) {
            val dataSourses = DataManager.news.value
            if (dataSourses != null) {
                val newsView: BradabexNewsView? = requireView().findViewById(R.id.main_activity_news)
                // Stopped first, as the news observer does, which may have started it already.
                newsView?.deactivate()
                if (newsView != null) newsView.activate(dataSourses)
            }
        }
    }

    /**
     * Each view is reached through a safe call, so a view missing from the layout is skipped
     * instead of failing. It runs on every onPause.
     */
    private fun deactivateDynamicObjects() {
        if (displayTime) {
            requireView().findViewById<BradabexDigitalClock>(R.id.tdcClock)?.deactivate()
            requireView().findViewById<BradabexDateText>(R.id.txtdate)?.deactivate()
        }
        if (displayWelcome) {
            requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting)?.deactivate()
        }
        if (displayNews) {
            requireView().findViewById<BradabexNewsView>(R.id.main_activity_news)?.deactivate()
        }
    }









    /**
     * Turns the carousel around its horizontal axis to ±90 degrees over 500 ms, leaving it edge-on
     * and invisible. Callers swap the history and the tiles in the listener's start and end
     * callbacks. withLayer draws the turn on a hardware layer; the branch below API 16 differs
     * only in lacking it.
     */
    fun animateScrollGone(l: Animator.AnimatorListener, isUp: Boolean) {
        multipler = if (isUp) 1 else -1
        if (Build.VERSION.SDK_INT >= 16) {
            requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                .animate()
                .withLayer()
                .rotationX((92 - 2) * multipler.toFloat())
                .setDuration(500)
                .setListener(l)
        } else {
            requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                .animate()
                .rotationX(((92 - 2) * multipler).toFloat())
                .setDuration(500).setListener(l)
        }
    }





    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("wqeqwe", "onDestroyView")
    }

    /**
     * Releases the background player and marks it released. It also dismisses the accessibility
     * dialog and unregisters the reminder receiver registered in onViewCreated. unregisterReceiver
     * throws for a receiver that is not registered, and the catch absorbs that.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy")
        isBackground = false
        if (backgroungChanger != null && handler != null) {
            handler!!.removeCallbacks(backgroungChanger!!)
        }
        if (exoPlayer != null) {
            exoPlayer!!.release()
            setIsRelesed(true)
        }
        try {
            accessibilityDialog?.dismiss()
            requireActivity().unregisterReceiver(broadcastReceiverNetflix)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }




    /**
     * Hides the home chrome (bottom bar, hints, greeting, news, guest name) before a tile fragment
     * or tile view takes the screen. goBack and onResume bring the same views back.
     */
    fun cleanActivityForDysplay(){
        requireView().findViewById<ConstraintLayout>(R.id.buttomBar).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
        requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).visibility = View.GONE
        requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = View.GONE
        requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtguestname).visibility = View.GONE
    }


    // Handles a click on the centre carousel item and dispatches on the tile's action type.
    fun centerItemClicked(view: View?, isUp: Boolean) {
        Log.d(TAG, "mCustomRecyclerViewIsHardwareAccilirated ${requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)!!.isHardwareAccelerated}")

        // The tile is found from the clicked view's adapter position. view!! throws when the
        // centre view is null, which moveForward's catch absorbs.
        val tile =
            (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(view!!))
        var action: String? = null

        if (tile != null) {
            Log.d("backiconBack", "centerItemClicked: tile = ${tile.tileType}")
            tile.action?.actionParam?.getLocalizedText(requireContext())?.let { action = it }
            Log.d(TAG, "center Item action = $action action tipe = ${tile.action?.actionType}")
            Log.d(TAG, "v = $view")
            // action is the tile's localized action parameter after prepareBradabexText. For
            // DISPLAY_SCREEN and tech login it must parse as an integer screen id. For
            // CHANGE_LANGUAGE it is compared with LocaleManager's current locale.
            action = BradabexParamUtils.prepareBradabexText(requireContext(), action)

            when (val actionType = tile.action?.actionType) {
                ActionType.DISPLAY_SCREEN -> {
                    var animationComplited = false

                    animateScrollGone(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            // The saved position is |adapter position − 3|, so position 10 saves 7
                            // and position 1 saves 2. It is stored on the current top history
                            // entry before the new screen is pushed; updateMenuList(true, ...)
                            // reads it back as the top entry's second value.
                            val position = Math.abs(view?.let { requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(it) }!! - 3)
                            val screenHistory = ScreensManager.screenHistory?.value
                            screenHistory?.putValueToTop(position)
                            history.add(position)
                            ScreensManager.addScreenToHistory(Integer.parseInt(action), null)
                            flipping = true
                            requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                            // The background video is paused for the flip and is not resumed in
                            // this branch.
                            if (requireView().findViewById<PlayerView>(R.id.player_view) != null && requireView().findViewById<PlayerView>(R.id.player_view).player != null) {
                                requireView().findViewById<PlayerView>(R.id.player_view).player?.setPlayWhenReady(false)
                            }
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            animateScrollShow(true)
                            animationComplited = true

                            // The new screen's tiles are loaded in the end callback, right after
                            // animateScrollShow has started the turn back into view.
                            if (ScreensManager.screens != null && ScreensManager.screens!!.get(Integer.parseInt(action)) != null) {
                                updateMenuList(false, ScreensManager.screens!!.get(Integer.parseInt(action))!!, Integer.parseInt(action))
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            flipping = false
                            Log.d("MyLog", "cancled")
                        }

                        override fun onAnimationRepeat(animation: Animator) {}
                    }, isUp)
                }
                ActionType.CLEAR_HIST_POP_UP -> {}
                ActionType.PDF, ActionType.PLAY_MOVIE_REPEATEDLY, ActionType.PLAY_MOVIE, ActionType.PLAY_MOVIE_DIRECTLY, ActionType.DISPLAY_TILE, ActionType.PLAY_MOVIE_CLOSE, ActionType.TBD -> {
                    Log.d("actionType", actionType.toString())
                    // An open tile view is removed before the new one is built.
                    if (tileFromMenuItem != null) {
                        requireView().findViewById<RelativeLayout>(R.id.rel0layout).removeView(tileFromMenuItem)
                        tileFromMenuItem = null
                    }
                    when (actionType) {
                        ActionType.PLAY_MOVIE_REPEATEDLY, ActionType.PLAY_MOVIE, ActionType.PLAY_MOVIE_DIRECTLY, ActionType.PLAY_MOVIE_CLOSE -> {
                            (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).removeCallbacks()
                            handler?.removeCallbacks(beckgroundChangerRunnable)
                            if (!isVideoExtantion(FileSystemUtilites.getFileExtention(DataManager.config.value!!.template.body.backgroundImagePath))) {
                                iconWithTextBackgroundChanger(DataManager.config.value!!.template.body).run()
                            } else {
                                loadImageIntoBackground(resources.getDrawable(R.drawable.viggologo))
                            }

                            // 900 ms later the home player is released and marked released, the
                            // player view is hidden and the image background is shown.
                            handler?.postDelayed({
                                exoPlayer?.release()
                                setIsRelesed(true)
                                requireView().findViewById<PlayerView>(R.id.player_view)?.visibility = View.INVISIBLE
                                requireView().findViewById<ImageView>(R.id.relback).visibility = View.VISIBLE
                            }, 900)
                        }
                        else -> {}
                    }
                    // The tile's view is built in place through anko's doAsyncResult on a background
                    // executor (CenterItemClickedAsync hands the view back on the UI thread).
                    doAsyncResult(task = CenterItemClickedAsync(this, kotlin.jvm.internal.Ref.ObjectRef<Tile?>().also { it.element = tile }, actionType, kotlin.jvm.internal.Ref.ObjectRef<String?>().also { it.element = action }))
                }
                ActionType.START_WEB_TILE -> {
                    cleanActivityForDysplay()

                    // Opens the fullscreen web fragment only if no tile fragment is already on
                    // top, so a second press does not stack another one. It is added to the back
                    // stack under "web", and the back label is made unfocusable and then shown.
                    childFragmentManager.apply {
                        if (fragments?.lastOrNull() !is BaseTileFragment) {
                            requireView().findViewById<TextView>(R.id.backicon).isFocusable = false
                            beginTransaction()
                                .replace(requireView().findViewById<FrameLayout>(R.id.tile_fullscreen_container).id, FullscreenWebViewTileFragment().apply { arguments = Bundle().apply { putString("url", tile?.action?.actionParam?.getLocalizedText(this@HomeFragment.requireContext())) } })
                                .addToBackStack("web")
                                .commit()
                        }
                    }

                    requireView().findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
                }
                ActionType.START_WEB_TV_TILE -> {
                    cleanActivityForDysplay()

                    childFragmentManager.apply {
                        if (fragments?.lastOrNull() !is BaseTileFragment) {
                            requireView().findViewById<TextView>(R.id.backicon).isFocusable = false
                            beginTransaction()
                                .replace(requireView().findViewById<FrameLayout>(R.id.tile_fullscreen_container).id, WebTvTileFragment())
                                .addToBackStack("web")
                                .commit()
                        }
                    }

                    requireView().findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
                }
                ActionType.DISPLAY_MESSAGES -> {
                    cleanActivityForDysplay()

                    childFragmentManager.apply {
                        if (fragments?.lastOrNull() !is BaseTileFragment) {
                            requireView().findViewById<TextView>(R.id.backicon).isFocusable = false
                            beginTransaction()
                                .replace(requireView().findViewById<FrameLayout>(R.id.tile_container).id, MessagesTileFragment())
                                .commit()
                            // The back label becomes focusable again 1000 ms after the commit,
                            // through the fragment's handler.
                            handler?.postDelayed({ requireView().findViewById<TextView>(R.id.backicon).isFocusable = true }, 1000)
                        }
                    }

                    requireView().findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
                }
                ActionType.MORE_LENGUAGES -> {
                    cleanActivityForDysplay()

                    childFragmentManager.apply {
                        if (fragments?.lastOrNull() !is BaseTileFragment) {
                            requireView().findViewById<TextView>(R.id.backicon).isFocusable = false
                            beginTransaction()
                                .replace(requireView().findViewById<FrameLayout>(R.id.tile_container).id, MoreLanguagesTileTileFragment())
                                .commit()
                            handler?.postDelayed({ requireView().findViewById<TextView>(R.id.backicon).isFocusable = true }, 1000)
                        }
                    }
                }
                ActionType.OPEN_TECH_LOGIN -> {
                    popupParental?.dismiss()
                    // Supervisor means the stored rid contains "bradabex" followed by the Wi-Fi MAC
                    // without colons, so MAC AA:BB:CC:DD:EE:FF needs "bradabexAABBCCDDEEFF". A null
                    // MAC is concatenated as the text "null".
                    val isSupervisor = (Preferences.getKeyRid(requireContext())?.contains("bradabex" + Preferences.getKeyWifiMac(requireContext())?.replace(
                        ":", ""
                    )))
                    if (isSupervisor!!) {
                        Log.d("popup", "!!isSupervisor")
                        popupParental?.dismiss()
                        popupParental = null
                        // The keyboard is hidden first. When nothing has focus, a throwaway View
                        // supplies the window token, which is null.
                        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow((requireActivity().currentFocus ?: View(requireContext())).windowToken, 0)

                        // The position is added to history here and again in onAnimationStart.
                        val position = Math.abs(requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(view) - 3)
                        history.add(position)

                        animateScrollGone(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                                val position = Math.abs(view?.let { requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(it) }!! - 3)
                                val screenHistory = ScreensManager.screenHistory?.value
                                screenHistory?.putValueToTop(position)
                                history.add(position)
                                ScreensManager.addScreenToHistory(Integer.parseInt(action), null)
                                flipping = true
                                requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).setLayerType(View.LAYER_TYPE_HARDWARE, null)
                                if (requireView().findViewById<PlayerView>(R.id.player_view) != null && requireView().findViewById<PlayerView>(R.id.player_view).player != null) {
                                    requireView().findViewById<PlayerView>(R.id.player_view).player?.setPlayWhenReady(false)
                                }
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                animateScrollShow(true)
                                // The system info view shows when the flip ends, as after a valid
                                // code in the popup (CenterItemTechLoginListener).
                                requireView().findViewById<BradabexSystemInfoView>(R.id.systemInfoView).visibility = View.VISIBLE

                                if (ScreensManager.screens != null && ScreensManager.screens!!.get(Integer.parseInt(action)) != null) {
                                    updateMenuList(false, ScreensManager.screens!!.get(Integer.parseInt(action))!!, Integer.parseInt(action))
                                }
                                Log.d("MyLog", "end")
                            }

                            override fun onAnimationCancel(animation: Animator) {
                                flipping = false
                                Log.d("MyLog", "cancled")
                            }

                            override fun onAnimationRepeat(animation: Animator) {}
                        }, isUp)
                    } else {

                        // The popup is kept in popupParental so the keys can dismiss it. Its
                        // listener receives the view, the screen id and the direction.
                        popupParental =
                            ParentalControlPopup.show(requireContext(), requireView().findViewById<RelativeLayout>(R.id.rel0layout), -2).also { popup ->
                                Log.d("popup", "start")
                                val dismiss = { popup.dismiss() }
                                popup.techLoginListener = CenterItemTechLoginListener(this@HomeFragment, view, action!!, isUp)
                            }
                    }
                }
                ActionType.CONNECT_TO_LG -> {
                    cleanActivityForDysplay()

                    childFragmentManager.apply {
                        if (fragments.lastOrNull() !is BaseTileFragment) {
                            requireView().findViewById<TextView>(R.id.backicon).isFocusable = false
                            beginTransaction()
                                .replace(requireView().findViewById<FrameLayout>(R.id.tile_container).id, LgConnectTileFragment().apply {
                                    // The connect fragment's click callback closes it through this
                                    // fragment's goBack.
                                    setOnClick {
                                        this@HomeFragment.goBack()
                                    }
                                })
                                .commit()
                            handler?.postDelayed({ requireView().findViewById<TextView>(R.id.backicon).isFocusable = true }, 1000)
                        }
                    }

                    requireView().findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
                }
                ActionType.REGISTRATION -> {
                    startActivity(Intent(requireContext(), BradabexRegistrationToBackendActivity::class.java))
                }
                ActionType.OPEN_DEVICE_SETTINGS -> {
                    // Opens system settings with request code 0; this class does not read the
                    // result.
                    startActivityForResult(Intent(android.provider.Settings.ACTION_SETTINGS), 0)
                }
                ActionType.OPEN_URL -> {
                    cleanActivityForDysplay()

                    // Same fullscreen web fragment as START_WEB_TILE, with the url argument taken
                    // from the tile's localized action parameter.
                    val args = Bundle().apply {
                        putString("url", tile?.action?.actionParam?.getLocalizedText(requireContext()))
                    }
                    childFragmentManager.apply {
                        if (fragments?.lastOrNull() !is BaseTileFragment) {
                            requireView().findViewById<TextView>(R.id.backicon).isFocusable = false
                            beginTransaction()
                                .replace(requireView().findViewById<FrameLayout>(R.id.tile_fullscreen_container).id, FullscreenWebViewTileFragment().apply { arguments = args })
                                .addToBackStack("web")
                                .commit()
                        }
                    }

                    requireView().findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
                }
                ActionType.CHANGE_LANGUAGE -> {
                    // Only a different locale triggers the change. The loading dialog shows at
                    // once, the greeting stops, and the update runs 200 ms later on the main
                    // looper.
                    if (LocaleManager.instance.getLocale(requireContext()) != action) {
                        val dialog = createLoadingDialog()
                        if (displayWelcome) {
                            requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting)?.deactivate()
                        }
                        android.os.Handler(Looper.getMainLooper()).postDelayed({
                            MultilangUtils.updateLanguageAndRefreshUI(requireContext(), action!!, dialog, lifecycleScope)
                        }, 200)
                    }
                }
                // The store app link is tried first. When no app handles it,
                // ActivityNotFoundException switches to the web store page for the same package
                // id.
                ActionType.GO_TO_PLAY_MARKET -> try {
                    val packageName = context?.packageName
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (anfe: ActivityNotFoundException) {
                    val packageName = context?.packageName
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=$packageName"
                            )
                        )
                    )
                }

                ActionType.START_EXTERNAL_APP -> {
                    Log.d("myLog", "tile?.action?.actionParam?.getLocalizedText(this) ${tile?.action?.actionParam?.getLocalizedText(requireContext())}")

                    // The action parameter is a package id, and two hard-coded ids are special.
                    // The first is started through an explicit activity class. The second shows a
                    // welcome dialog before launch when the reminder preference is on. A null
                    // parameter makes the !! throw.
                    if (tile?.action?.actionParam?.getLocalizedText(requireContext())?.contains("com.cellcom.cellcom_tv")!!) {
                        val launchIntent = Intent(Intent.ACTION_MAIN)
                        launchIntent.setClassName("com.cellcom.cellcom_tv", "com.onoapps.cellcomtv.activities.NonLeanbackLauncherActivity")
                        context?.startActivity(launchIntent)
                    } else if (tile?.action?.actionParam?.getLocalizedText(requireContext())?.contains("com.netflix.ninja")!!) {
                        if (Preferences.getUseRemainder(requireContext())) {

                            AlertDialog.Builder(requireContext(), R.style.AlertDialogCustom1)
                                .setMessage(
                                    (DataManager.netflixReminder.value as NetflixReminderModel?)?.netflixMessage?.welcomeMessage?.language?.getLocalizedText(
                                        requireContext()
                                    )
                                )
                                .setTitle((DataManager.netflixReminder.value as NetflixReminderModel?)?.netflixMessage?.welcomeMessage?.title)
                                .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
                                    if (!Preferences.getIsNeedNetflixReminder(requireContext())) {
                                        Preferences.setIsNeedNetflixReminder(requireContext(), true)
                                        TViiiiApplication.INSTANCE().startNetflixReminder()
                                    }
                                    dialog.dismiss()
                                    Bradabex.launchApp(requireContext(), "com.netflix.ninja")
                                }.show()
                        } else {
                            Bradabex.launchApp(requireContext(), "com.netflix.ninja")
                        }

                    } else {
                        Log.d("LaunchApppp", "package = ${tile!!.action!!.actionParam!!.getLocalizedText(requireContext())}")
                        Bradabex.launchApp(requireContext(), tile!!.action!!.actionParam!!.getLocalizedText(requireContext())!!)
                    }
                }

                ActionType.SET_BRADABEX_AS_DEFOULT -> {
                    // Three cases. With the service off and the preference off, the prompt opens
                    // for this item. With the preference on, it is turned off and the tick
                    // cleared. With the service on and the preference off, the preference is
                    // turned on and ticked. The item's holder must be an icon holder, or the cast
                    // throws.
                    if (!Bradabex.isAccessibilityServiceEnabled(requireContext(), BradabexAccessibilityService::class.java) && !Preferences.getAccessibilityEnabled(requireContext())) {
                        try {
                            accessibilityDialog = createAccessibilityDialog(view)
                            accessibilityDialog?.show()
                        } catch (e: Exception) {
                            Log.e("MYEXCEPTIONS", "BradabexHomeActivity.showAlertDialog: " + e.message)
                        }
                    } else if (Preferences.getAccessibilityEnabled(requireContext())) {
                        Preferences.setAccessibilityEnabled(requireContext(), false)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_unchacked)
                    } else {
                        Preferences.setAccessibilityEnabled(requireContext(), true)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_chacked)
                    }
                }
                // Flips the units preference and its icon, then broadcasts
                // INTENT_UI_WEATHER_UPDATE so weatherUIUpdateReceiver redraws the header in the
                // new unit.
                ActionType.TOGGLE_TEMP -> {
                    Log.d(TAG, " setSwitchBG on=${Preferences.getTemperatureUnits(requireContext())}")

                    if (!Preferences.getTemperatureUnits(requireContext())) {
                        Preferences.setTemperatureUnits(requireContext(), true)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.fahrenheit_symbol75)
                    } else {
                        Preferences.setTemperatureUnits(requireContext(), false)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.celsius_symbol75)
                    }

                    context?.sendBroadcast(Intent(Settings.INTENT_UI_WEATHER_UPDATE))
                }
                ActionType.SET_VOLUME_TO_MAX -> {
                    // Only the preference and its tick change here.
                    if (!Preferences.getKeyVolumeToMax(requireContext())) {
                        Preferences.setKeyVolumeToMax(requireContext(), true)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_chacked)
                    } else {
                        Preferences.setKeyVolumeToMax(requireContext(), false)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_unchacked)
                    }
                }
                ActionType.ENABLE_NETFLIX_REMINDER -> {
                    // Toggles the reminder preference that the START_EXTERNAL_APP branch reads
                    // before launching.
                    if (!Preferences.getUseRemainder(requireContext())) {
                        Preferences.setUseRemainder(requireContext(), true)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_chacked)
                    } else {
                        Preferences.setUseRemainder(requireContext(), false)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_unchacked)
                    }
                }
                ActionType.DISPLAY_WEATHER -> {
                    cleanActivityForDysplay()

                    childFragmentManager.apply {
                        if (fragments?.lastOrNull() !is BaseTileFragment) {
                            requireView().findViewById<TextView>(R.id.backicon).isFocusable = false
                            beginTransaction()
                                .replace(requireView().findViewById<FrameLayout>(R.id.tile_container).id, ForecastTileTileFragment())
                                .commit()
                            handler?.postDelayed({ requireView().findViewById<TextView>(R.id.backicon).isFocusable = true }, 1000)
                        }
                    }

                    requireView().findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
                }
                ActionType.OTT_SERVICE_PROVIDER -> {
                    // Both branches start the playlist activity with the tile and its additional
                    // parameters as extras. Tile must be Serializable or Parcelable for this
                    // putExtra overload to accept it.
                    val intent = Intent(requireContext(), BradabexM3UActivity2::class.java)
                    intent.putExtra("tile", tile)
                    intent.putExtra("adPara", tile?.action?.additionalParams)
                    startActivity(intent)
                }

                ActionType.GO_TO_FM_SCREEN -> {
                    val intent = Intent(requireContext(), BradabexM3UActivity2::class.java)
                    intent.putExtra("tile", tile)
                    intent.putExtra("adPara", tile?.action?.additionalParams)
                    startActivity(intent)
                }

                // Any other or missing action type is handed to the tile activator.
                else -> app?.tileActivator?.activateTile(context, tile)
            }
        }
    }

    /**
     * Stops the header widgets, drops a video tile view, and unregisters the three receivers from
     * onResume. onResume registers them only when nothing is open, so unregisterReceiver can throw
     * IllegalArgumentException here. The catch absorbs it, but a throw also skips the calls after
     * it.
     */
    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
        deactivateDynamicObjects()


        if (tileFromMenuItem != null && tileFromMenuItem is BradabexTileViewWithVideoView) {
            (tileFromMenuItem as BradabexTileViewWithVideoView).deactivate()
            requireView().findViewById<RelativeLayout>(R.id.rel0layout).removeView(tileFromMenuItem)
            tileFromMenuItem = null
        }
        try {
            requireActivity().unregisterReceiver(weatherUIUpdateReceiver)
            requireActivity().unregisterReceiver(showDialogReceiver)
            requireActivity().unregisterReceiver(newMessageReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Restores the home screen only when neither a tile view nor a tile fragment is open. It shows
     * the chrome, sets the helper and news from the history top as the screen-history observer
     * does, starts the widgets and registers the three receivers. News is restarted from the view
     * model in every case, after the try.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, " onResume")
        try {
            if (tileFromMenuItem == null) {
                val fragments = childFragmentManager.fragments
                val lastFragment = fragments.lastOrNull()
                if (lastFragment !is BaseTileFragment) {
                    requireView().findViewById<ConstraintLayout>(R.id.buttomBar).visibility =
                            View.VISIBLE
                    val hs = ScreensManager.screenHistory.value
                    val sss = hs?.pop()
                    if (hs != null && sss != null && sss.first == 0) {
                        requireView().findViewById<View>(R.id.use_menu_halper).visibility =
                                View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility =
                                View.GONE
                        if (displayNews) {
                            requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility =
                                    View.VISIBLE
                        }
                    } else {
                        requireView().findViewById<View>(R.id.use_menu_halper).visibility =
                                View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility =
                                View.VISIBLE
                        if (displayNews) {
                            requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility =
                                    View.GONE
                        }
                    }

                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).visibility =
                            View.VISIBLE
                    requireView().findViewById<TextView>(R.id.backicon).visibility = View.GONE
                    requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility =
                            View.VISIBLE
                    requireView().findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE

                    isBackground = false

                    activateDynamicObjects()

                    // A background player released in onStop is built again from the current
                    // tile.
                    if (exoPlayer?.playbackState == Player.STATE_IDLE) {
                        handler?.postDelayed(beckgroundChangerRunnable, 10)
                    }

                    requireActivity().registerReceiver(
                            weatherUIUpdateReceiver,
                            IntentFilter(Settings.INTENT_UI_WEATHER_UPDATE)
                    )

                    requireActivity().registerReceiver(
                            showDialogReceiver,
                            IntentFilter(Settings.INTENT_SHOW_DIALOG)
                    )


                    requireActivity().registerReceiver(
                            newMessageReceiver,
                            IntentFilter(Settings.INTENT_NEW_MESSAGE_POPUP)
                    )

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        viewModel.news.value?.let {
            requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).deactivate()
            requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).activate(it)
            Log.w("TranslationService", "HomeFragment A C T I V A T E NEWS")
        }

    }

    /**
     * The focused element's class is read but not used; the callback always tries to close the
     * menu.
     */
    internal fun onFoodOrderBackPressed(webView: WebView) {
        Log.e("NDKJDNK", "LKSL ")
        webView.evaluateJavascript("document.activeElement.className") {
            closeFoodOrderMenu(webView)
        }
    }

    /**
     * evaluateJavascript returns the JSON form of the result, so a count of zero comes back as
     * "0". Any other count clicks the first content-overlay element.
     */
    internal fun closeFoodOrderMenu(webView: WebView) {
        webView.evaluateJavascript("document.getElementsByClassName(\"content-overlay\").length") { overlayCount ->
            if (overlayCount != "0") {
                webView.evaluateJavascript("document.getElementsByClassName(\"content-overlay\")[0].click()", null)
            }
        }
    }

    /**
     * Flips back one screen when the history holds more than one entry; with one entry it only
     * hides the system info view. On start, the top screen is removed from ScreensManager's
     * history and the player is paused. On end, the new top screen's tiles load with needHistory
     * true, so the saved scroll position comes back, and the list turns back in.
     */
    private fun goBackOneScreen() {
        var animationComplited = false
        requireView().findViewById<BradabexSystemInfoView>(R.id.systemInfoView).visibility = View.GONE
        Log.d("MYLOG", "savedPosition = $savedPosition")
        if (ScreensManager.screenHistory != null) {
            var sh = ScreensManager.screenHistory?.value
            if (sh != null) {
                sh.getMap().forEach { (t, s) -> Log.d("Screens", " sh.map = " + t.toInt() + " " + s) }
                if (sh.size() > 1) {
                    animateScrollGone(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                            // flipping stays true until animateScrollShow's turn into view ends,
                            // or until a cancel clears it at once.
                            flipping = true
                            ScreensManager.removeTopScreenfromHistory() // pop screens
                            if (requireView().findViewById<View>(R.id.player_view) != null)
                                if (requireView().findViewById<PlayerView>(R.id.player_view).player != null) {
                                    requireView().findViewById<PlayerView>(R.id.player_view).player?.playWhenReady =
                                            false

                                }
                        }


                        override fun onAnimationEnd(animator: Animator) {
                            animationComplited = true
                            ScreensManager.screenHistory?.value?.let { history ->
                                ScreensManager.screens?.let { screens ->
                                    screens.get(history.pop()?.first!!)?.let { tiles ->
                                        updateMenuList(true, tiles, history.pop()!!.first)
                                    }
                                }
                            }

                            animateScrollShow(false)
                        }

                        override fun onAnimationCancel(animator: Animator) {
                            flipping = false
                            Log.d("MyLog", "cancled")
                        }

                        override fun onAnimationRepeat(animator: Animator) {}
                    }, isUp)

                }
            }
        }
    }


    /**
     * multipler is set before the runnable runs, so the turn-in follows isUp: true after a forward
     * flip, false after going back.
     */
    internal fun animateScrollShow(isUp: Boolean) {
        multipler = if (isUp) 1 else -1
        // Turns the list back into view; flipping is cleared when the turn ends.
        AnimateScrollShowRunnable(this).run()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Log.d(TAG, "onLowMemory")
    }


    /**
     * Releases the background player on every stop and marks it released. A video tile view is
     * stopped and removed, as in onPause.
     */
    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop")
        backgroungChanger?.let {
            handler?.removeCallbacks(it)
        }


        exoPlayer?.let {
            it.release()
            setIsRelesed(true)
        }
        if (tileFromMenuItem != null && tileFromMenuItem is BradabexTileViewWithVideoView) {
            (tileFromMenuItem as BradabexTileViewWithVideoView).deactivate()
            requireView().findViewById<RelativeLayout>(R.id.rel0layout).removeView(tileFromMenuItem)
            tileFromMenuItem = null
        }

    }



    /**
     * Main key handler. When a tile fragment is on top, only back does anything (it calls goBack),
     * and the method returns false. Otherwise each key checks the open tile view first, then the
     * parental popup, then the carousel. Branches that return early skip the final return true.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

            Log.d(TAG, "onKeyDown(int keyCode, KeyEvent event) keyCode=$keyCode event= $event")

        val fragmentMan = childFragmentManager
        if (fragmentMan.fragments.lastOrNull() is BaseTileFragment) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                goBack()
            }
            return false
        } else {
            when (keyCode) {

                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER -> {

                    // With a tile view open, up or enter goes to the messages view, or is
                    // swallowed for other kinds. Up on the more-language view returns false
                    // instead.
                    if (tileFromMenuItem != null) {

                        if (tileFromMenuItem is BradabexMessagesTileView) {
                            (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event!!)
                        } else {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && tileFromMenuItem is BradabexTileViewMoreLanguage) {
                                return false
                            }
                            return true
                        }
                    } else {

                        moveForward()
                        requireView().findViewById<ImageView>(R.id.halp_arrow_up).alpha = 0.2f
                        requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).setPressed(true)
                    }
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {

                    if (tileFromMenuItem != null) {

                        if (tileFromMenuItem is BradabexMessagesTileView) {
                            (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event!!)
                        } else if (tileFromMenuItem is BradabexTileViewMoreLanguage) {
                            return false
                        }
                        return true
                    } else {
                        // Down closes the parental popup first; only the next press goes back.
                        if (popupParental != null) {
                            popupParental!!.dismiss()
                            popupParental = null
                            return true
                        }

                            goBack()
                            requireView().findViewById<ImageView>(R.id.halp_arrow_down).alpha = 0.2f
                            requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).setPressed(true)
                    }
                }

                KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_PAGE_DOWN,
                KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN -> {

                    // Channel keys open the TV tile (type 6) or else the OTT provider tile;
                    // the fallback is an IPTV preview tile without additional content
                    val channelTile = DataManager.config.value?.tiles?.values?.firstOrNull { it.tileType == 6 }
                        ?: DataManager.config.value?.tiles?.values?.firstOrNull {
                            it.action.actionType == Action.ActionType.OTT_SERVICE_PROVIDER
                        }
                    val previewTile = DataManager.config.value?.tiles?.values?.firstOrNull { it.tileType == 6 }
                        ?: DataManager.config.value?.tiles?.values?.firstOrNull {
                            it.action.actionType == Action.ActionType.IPTV_PREVIEW
                                    && it.action.additionalContent.isNullOrEmpty()
                        }

                    Log.d(TAG, "onKeyDown(int keyCode, KeyEvent event) keyCode=$channelTile   $previewTile")

                    // The channel tile goes to the playlist activity, as OTT_SERVICE_PROVIDER
                    // does. The preview tile goes through a new TileActivator rather than the
                    // application's one.
                    if (channelTile != null) {
                        val intent = Intent(requireContext(), BradabexM3UActivity2::class.java)
                        intent.putExtra("tile", channelTile)
                        intent.putExtra("adPara", channelTile.action?.additionalParams)
                        startActivity(intent)
                        return true
                    }

                    if (previewTile != null) {
                        TileActivator(requireContext()).activateTile(context, previewTile)
                        return true
                    }

                    // With neither tile configured, a dialog says so and the key still counts as
                    // handled.
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage(R.string.no_channels_configured)
                        .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                    builder.create().show()
                    return true
                }

                // With a tile view open, right returns true before the carousel click below. Only
                // without one does it press the right button and click it, which moves the list as
                // that button's listener describes.
                KeyEvent.KEYCODE_DPAD_RIGHT -> {

                        if (popupParental != null) {
                            popupParental!!.dismiss()
                            popupParental = null
                        }

                        if (tileFromMenuItem != null) {

                            val shouldRemain = tileFromMenuItem?.findFocus()

                            if (tileFromMenuItem is BradabexMessagesTileView) {
                                (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event!!)
                            }

                            if (tileFromMenuItem is BradabexTileViewWithWebBrowser) {

                                val currentActivity =
                                    requireActivity()
                                val currentFocus = currentActivity.currentFocus

                                // Focus on the small web view is moved into the tile's web view.
                                if (currentFocus != null && currentFocus.id == R.id.minWebView) {
                                    val webView =
                                        (tileFromMenuItem as BradabexTileViewWithWebBrowser).webView

                                    webView?.requestFocus()
                                    return true
                                }
                            }

                            val isForecast = tileFromMenuItem is BradabexTileForecast

                            return true
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.right).setPressed(true)
                            requireView().findViewById<ImageView>(R.id.halp_arrow_right).alpha = 0.2f
                        }
                    requireView().findViewById<ConstraintLayout>(R.id.right).performClick()
                }

                // Left mirrors right. An open tile view consumes it: the messages view gets the
                // key, and the detailed forecast moves focus to the back label. Otherwise the left
                // button is clicked.
                KeyEvent.KEYCODE_DPAD_LEFT -> {

                    if (popupParental != null) {
                        popupParental!!.dismiss()
                        popupParental = null
                    }

                    if (tileFromMenuItem != null) {

                        if (tileFromMenuItem is BradabexMessagesTileView) {
                            (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event!!)
                            return true
                        }

                        val shouldRemain = tileFromMenuItem?.findFocus()?.nextFocusLeftId

                        if (tileFromMenuItem is BradabexTileForecast) {
                            val fm = childFragmentManager
                            if (fm.fragments.lastOrNull() is DetaledWeatherFragment) {
                                val viewForFocus = requireView().findViewById<TextView>(R.id.backicon)
                                if (viewForFocus != null) {
                                    viewForFocus.requestFocus()
                                }
                                return true
                            }
                        }
                        return true
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.left).setPressed(true)
                        requireView().findViewById<ImageView>(R.id.halp_arrow_left).alpha = 0.2f
                        if (tileFromMenuItem != null) {
                            goBack()
                        }
                    }

                    requireView().findViewById<ConstraintLayout>(R.id.left).performClick()
                }
                // Back with a tile view open runs several checks. The detailed forecast returns to
                // the forecast, a focused small web view closes its menu, and a focused player in
                // the messages view keeps the key. Then the popup or the tile closes, but browser
                // tiles are never closed from here. Without a tile view, back dismisses the popup
                // or goes back a screen.
                KeyEvent.KEYCODE_BACK -> {

                    Log.d("backiconBack", "onKeyDown -> KEYCODE_BACK")

                    if (tileFromMenuItem != null) {

                        if (tileFromMenuItem is BradabexTileForecast) {
                            val fm = childFragmentManager
                            if (fm.fragments.lastOrNull() is DetaledWeatherFragment) {
                                (tileFromMenuItem as BradabexTileForecast).backReplace()

                                return false
                            }
                        }

                        if (tileFromMenuItem is BradabexTileViewWithWebBrowser) {
                            val currentActivity =
                                requireActivity()
                            val currentFocus = currentActivity.currentFocus

                            if (currentFocus != null && currentFocus.id == R.id.minWebView) {
                                val webView =
                                    (tileFromMenuItem as BradabexTileViewWithWebBrowser).webView

                                if (webView != null) {
                                    closeFoodOrderMenu(webView)
                                }
                            }
                        }

                        if (tileFromMenuItem is BradabexMessagesTileView) {
                            val currentActivity =
                                requireActivity()
                            val currentFocus = currentActivity.currentFocus

                            if (currentFocus != null && currentFocus.id == R.id.m3uPlayerView) {
                                return true
                            }
                        }

                        if (popupParental != null) {
                            popupParental!!.dismiss()
                            popupParental = null
                        } else {

                            if (tileFromMenuItem is BradabexTileViewWithWebBrowser) {
                                return true
                            }

                            goBack()
                            requireView().findViewById<ImageView>(R.id.halp_arrow_down).alpha = 0.2f
                            requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).setPressed(true)
                        }
                    } else {

                        if (popupParental != null) {
                            popupParental!!.dismiss()
                            popupParental = null
                        } else {

                            goBack()
                            requireView().findViewById<ImageView>(R.id.halp_arrow_down).alpha = 0.2f
                            requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).setPressed(true)
                        }
                    }

                }
            }
        }
        // Every branch that has not returned earlier reports the key as handled.
        return true
    }

    // Resets the pressed and arrow states of the navigation hints when a key is released.
    override fun onKeyUp(
        keyCode: Int,
        event: KeyEvent?
    ): Boolean
    {
        Log.d(
            TAG,
            "onKeyUp(int keyCode, KeyEvent event) keyCode=$keyCode event= ${event?.keyCode}"
        )

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER,
            KeyEvent.KEYCODE_ENTER   ,
            KeyEvent.KEYCODE_DPAD_UP   -> {
                with(requireView().findViewById<ConstraintLayout>(R.id.tvIndecator)){
                    isPressed = false
                    requireView().findViewById<ImageView>(R.id.halp_arrow_up).apply {
                        alpha = 1.0f
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                with(requireView().findViewById<ConstraintLayout>(R.id.left)){
                    isPressed = false
                    requireView().findViewById<ImageView>(R.id.halp_arrow_left).apply {
                        alpha = 1.0f
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                with(requireView().findViewById<ConstraintLayout>(R.id.right)){
                    isPressed = false
                    requireView().findViewById<ImageView>(R.id.halp_arrow_right).apply {
                        alpha = 1.0f
                    }
                }
            }
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_BACK   -> {
                with(requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown)){
                    isPressed = false
                    requireView().findViewById<ImageView>(R.id.halp_arrow_down).apply {
                        alpha = 1.0f
                    }
                }
            }
            else -> return super.onKeyUp(keyCode, event)
        }
        // Listed keys reset their hint and then also go to super; any other key goes to super at
        // once.
        return super.onKeyUp(keyCode, event)
    }



    /**
     * Closes whatever is open, in this priority: a tile fragment, then a tile view, then the
     * current screen through goBackOneScreen. Tile fragments are handled before the flipping
     * check; the other two cases do nothing during a flip. Each path restores the bottom bar,
     * indicator, greeting and guest name.
     */
    fun goBack() {
        Log.d("Back", "run ${childFragmentManager.fragments.lastOrNull()}")
        if (childFragmentManager.fragments.lastOrNull() is BaseTileFragment) {
            // Flights and e-commerce fragments always show news and the helper and clear
            // tileFromMenuItem. Messages and forecast fragments show news only when it is enabled.
            // Any other tile fragment hides both and shows the down arrow. E-commerce closes only
            // from its parent page; otherwise this returns and leaves the fragment in place.
            if (childFragmentManager.fragments.lastOrNull() is FlightsFragment) {
                requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE

                tileFromMenuItem = null
            } else
                if (childFragmentManager.fragments.lastOrNull() is ECommerceFragment) {
                    if ((childFragmentManager.fragments.lastOrNull() as ECommerceFragment).isCurrentFragmentParent()) {
                        requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE

                        tileFromMenuItem = null
                    } else return
                } else if (childFragmentManager.fragments.lastOrNull() is MessagesTileFragment) {
                    if (displayNews) requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
                } else if (childFragmentManager.fragments.lastOrNull() is ForecastTileTileFragment) {
                    Log.d("Back", "is BradabexTileForecast")
                    // back() returning true means the forecast fragment handled the key itself, so
                    // the fragment stays.
                    if ((childFragmentManager.fragments.lastOrNull() as ForecastTileTileFragment).back()) {
                        return
                    }
					else {
                        if (displayNews) requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
                    }
            } else {
                requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.GONE
                requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.VISIBLE

            }
            // Only the top child fragment is removed. commit is asynchronous, so fragments still
            // lists it until the transaction runs.
            childFragmentManager.fragments.lastOrNull()?.let {
                childFragmentManager.beginTransaction().remove(it).commit()
            }
            requireView().findViewById<TextView>(R.id.backicon).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.buttomBar).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).visibility = View.VISIBLE
            requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE

            // Rebinding the visible items, then a zero scroll 100 ms later, refreshes the carousel
            // once the fragment has left.
            val manager = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager
            val firstIndex = manager.findFirstVisibleItemPosition()
            val lastIndex = manager.findLastVisibleItemPosition()

            for (i in firstIndex..lastIndex) {
                (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).adapter as SampleAdapter).notifyItemChanged(i)
            }
            handler?.postDelayed({
                (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).scrollHorizontallyBy(0, null, null)
            }, 100)
            return
        }

        if (!flipping) {
            if (tileFromMenuItem != null) {
				if (tileFromMenuItem is BradabexTileForecast && childFragmentManager.fragments.lastOrNull() is DetaledWeatherFragment) {
                    (tileFromMenuItem as BradabexTileForecast).backReplace()
                    return
                }
                Log.d("Back", "tileFromMenuItem != null " + (ScreensManager.screenHistory.value as MapStack<Int, Int>?)?.pop()?.first)


                (ScreensManager.screenHistory.value as MapStack<Int, Int>?)?.let { pair ->
                    val valNews = pair.pop()
                    if (valNews != null) {
                        if (valNews.first == 0) {
                            if (displayNews)
                                requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                        }
                    }
                }



                if (tileFromMenuItem!!.tile != null) {
                    if (tileFromMenuItem!!.tile?.action?.actionType == Action.ActionType.DISPLAY_MESSAGES) {
                        Log.d("Back", "Action.ActionType.DISPLAY_MESSAGES")
                    }
                    // Home tiles and the -999998 placeholder parameter bring back the home helper
                    if (tileFromMenuItem!!.tile?.analytics?.category == "Home" || tileFromMenuItem!!.actionParam == MultilangString(-999998)) {
                        requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
                        if (displayNews)
                            requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                    } else {
                        requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.VISIBLE
                    }
                } else {
                    requireView().findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                    requireView().findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
                }
                // The background is recomputed for the centre item 10 ms later.
                handler?.postDelayed(beckgroundChangerRunnable, 10)
                requireView().findViewById<RelativeLayout>(R.id.rel0layout).removeView(tileFromMenuItem)



                // A view tagged "messages" also gets a zero scroll after 100 ms to refresh the
                // carousel.
                if (tileFromMenuItem?.tag == "messages"){
                    handler?.postDelayed({
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).scrollHorizontallyBy(0, null, null)
                    }, 100)
                }

                tileFromMenuItem = null
                requireView().findViewById<TextView>(R.id.backicon).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.buttomBar).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).visibility = View.VISIBLE
                requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE

                // The background video keeps playing only while the centre tile plays a movie or carries a parameter
                if (!((requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionType == Action.ActionType.PLAY_MOVIE_REPEATEDLY ||
                                (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionType == Action.ActionType.PLAY_MOVIE_DIRECTLY ||
                                (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionType == Action.ActionType.PLAY_MOVIE ||
                                (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionParam != null))
                    if (requireView().findViewById<PlayerView>(R.id.player_view) != null && requireView().findViewById<PlayerView>(R.id.player_view).player != null) {
                        requireView().findViewById<PlayerView>(R.id.player_view).visibility = View.GONE
                        requireView().findViewById<PlayerView>(R.id.player_view).player?.playWhenReady = false
                    }

                // This test is the exact opposite of the one above, which hides and pauses the
                // player. This one shows and resumes it, so only one of the two runs.
                if ((requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionType == Action.ActionType.PLAY_MOVIE_REPEATEDLY ||
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionType == Action.ActionType.PLAY_MOVIE_DIRECTLY ||
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.action?.actionType == Action.ActionType.PLAY_MOVIE ||
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager)?.findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), 4)?.let { it.action?.actionParam } != null) {
                    if (requireView().findViewById<PlayerView>(R.id.player_view) != null && requireView().findViewById<PlayerView>(R.id.player_view).player != null) {
                        requireView().findViewById<PlayerView>(R.id.player_view).visibility = View.VISIBLE
                        requireView().findViewById<PlayerView>(R.id.player_view).player?.playWhenReady = true
                    }
                }

                // isUp and the popup are cleared on the tile path and again after the if, so both
                // are reset whichever branch ran.
                isUp = false
                removePopup()
            } else {
                isUp = false
                removePopup()
                goBackOneScreen()
            }
            isUp = false
            removePopup()
        }
    }

    /**
     * Opens the centred item with isUp true, but only when no flip, tile view or tile fragment is
     * active. A null centre view makes centerItemClicked throw, and the exception is printed here.
     */
    private fun moveForward() {
        Log.d(TAG, childFragmentManager.fragments.lastOrNull().toString())
        if (!flipping && tileFromMenuItem == null) {
            if (childFragmentManager.fragments.lastOrNull() !is BaseTileFragment) {
                isUp = true
                try {
                    val recyclerView = view!!.findViewById<RecyclerView>(R.id.circle_recicler_view)
                    centerItemClicked(
                        (recyclerView.layoutManager as CustomLayoutManager).centerView,
                        isUp
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Dismisses and forgets the parental popup; does nothing when there is none.
     */
    private fun removePopup() {
        if (popupParental != null) {
            popupParental!!.dismiss()
            popupParental = null
        }
    }

    /**
     * Makes the same choice as beckgroundChangerRunnable, but for a tile passed in rather than the
     * centre view's tile. The order is: movie clip; template for ICON_WITH_TEXT; app icon for an
     * external app without an image; then local file, resource id and asset path. Any other
     * failure shows the template background.
     */
    fun setInitialBackground(currentTile: Tile) {
        val body = DataManager.config.value?.template?.body

        if (isActionTipePlayVideo(currentTile)) {
            playBackgroundVideoClip(currentTile)
        } else {
            Log.d(TAG, "BackgroundChanger displayType == ${currentTile.displayType}")
            if (currentTile.displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT) {
                Log.d(TAG, "BackgroundChanger displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT")
                iconWithTextBackgroundChanger(body).run()
            } else {
                Log.d(TAG, "BackgroundChanger displayType == NONONO BradabexTileView.DisplayType.ICON_WITH_TEXT")
                // External apps without an image get their launcher icon as background
                if (currentTile.action?.actionType == Action.ActionType.START_EXTERNAL_APP
                    && currentTile.imagePath.getLocalizedText(requireContext()) == ""
                ) {
                    isBackground = false
                    backgroundIsImage()
                    try {
                        currentTile.action?.actionParam?.getLocalizedText(requireContext())?.let { packageName ->
                            requireActivity().packageManager?.getApplicationIcon(packageName)?.let {
                                loadImageIntoBackground(it)
                            }
                        }
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                try {
                    if (File(
                            currentTile.imagePath?.getLocalizedText(requireContext())
                                ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())
                        ).exists()
                    ) {
                        Log.d(
                            TAG,
                            "currentTile.imagePath = ${currentTile.imagePath?.getLocalizedText(requireContext())
                                ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())}"
                        )
                        isBackground = false
                        backgroundIsImage()
                        val uri = Uri.fromFile(
                            File(
                                currentTile.imagePath?.getLocalizedText(requireContext())
                                    ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())
                            )
                        )
                        loadImageIntoBackground(uri)
                    } else {
                        // Not a file: try it as a resource id, otherwise as an asset path
                        try {
                            Log.d(
                                TAG,
                                "currentTile.imagePath = ${currentTile.imagePath?.getLocalizedText(requireContext())
                                    ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())}"
                            )
                            isBackground = false
                            backgroundIsImage()
                            loadImageIntoBackground(
                                Integer.parseInt(
                                    currentTile.imagePath?.getLocalizedText(requireContext())
                                        ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())
                                )
                            )
                        } catch (e: NumberFormatException) {
                            Log.d(
                                TAG,
                                "currentTile.imagePath = file:///android_asset/${currentTile.imagePath?.getLocalizedText(requireContext())
                                    ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())}"
                            )
                            isBackground = false
                            backgroundIsImage()
                            val uri = Uri.parse(
                                "file:///android_asset/${currentTile.imagePath?.getLocalizedText(requireContext())
                                    ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())}"
                            )
                            loadImageIntoBackground(uri)
                        }
                    }
                } catch (e: Exception) {
                    iconWithTextBackgroundChanger(body).run()
                }
            }
        }
    }

    /**
     * Plays a movie tile's clip as the home background. PLAY_MOVIE_DIRECTLY replaces /%basedir%/
     * with a fixed remote media prefix and streams from there. Every other movie type uses the
     * local base directory and a file URI: /%basedir%/v/a.mp4 with base /storage/x/ becomes the
     * file /storage/x/v/a.mp4. It needs the view for player_view.
     */
    private fun playBackgroundVideoClip(currentTile: Tile?) {
        backgroundIsVideo()

        val localizedText = currentTile?.action?.actionParam?.getLocalizedText(requireContext())
        val uri: Uri?
        if (currentTile?.action?.actionType == Action.ActionType.PLAY_MOVIE_DIRECTLY) {
            Timber.tag("ksdnl").w("Play movie by URL")

            uri = Uri.parse(
                localizedText?.replace(
                    "/%basedir%/",
                    "https://media-storage.example/"
                )
            )

        } else {
            Timber.tag("ksdnl").w("Play movie by FILE")

            uri = getUriFromFile(
                localizedText
                    ?.replace(
                        "/%basedir%/",
                        Preferences.getKeyBaseDir(requireContext()).toString()
                    ).toString()
            )
        }

        Timber.tag(TAG).d("2 gfx?.backgroundImagePath video = $localizedText")

        playExoplayer(uri, view!!.findViewById(R.id.player_view))
        Timber.tag("ksdnl").w("uri -> $uri")

        isBackground = false
    }

    /**
     * The media source is built off the main thread in doAsyncResult. The player is created and
     * attached inside uiThread, because PlayerView is a view and must be touched on the main
     * thread. The previous player is released before the new one replaces it, and the clip starts
     * at once and loops through REPEAT_MODE_ALL.
     */
    private fun playExoplayer(uri: Uri?, playerView: PlayerView) {

        doAsyncResult {
            // Measures bandwidth during playback. Can be null if not required.
            val defaultBandwidthMeter = DefaultBandwidthMeter()
            // Produces DataSource instances through which media data is loaded.
            val dataSourceFactory = DefaultDataSourceFactory(
                requireContext(), Util.getUserAgent(
                    requireContext(),
                    "yourApplicationName"
                ), defaultBandwidthMeter
            )
            // Produces Extractor instances for parsing the media data.
            val extractorsFactory = DefaultExtractorsFactory()

            // This is the MediaSource representing the media to be played.
            val videoSource = ProgressiveMediaSource.Factory(
                dataSourceFactory, extractorsFactory
            ).createMediaSource(MediaItem.fromUri(uri!!))
            uiThread {
            val player: SimpleExoPlayer? =
                SimpleExoPlayer.Builder(requireContext()).setTrackSelector(DefaultTrackSelector()).build()

            exoPlayer?.release()
            exoPlayer = player
            playerView.player = player
            player!!.addListener(object : Player.EventListener {

                // If the video file is missing, show an app icon as background
                override fun onPlayerError(error: ExoPlaybackException) {

                    Timber.tag(TAG).d("BackgroundChanger playExoplayer onPlayerError error == ${error?.sourceException}")

                    // On a missing file, installed apps that match no regular package and whose
                    // package-name length is not 11 set their icon on relback. Each match
                    // overwrites the previous one, so the last one in installedAppsInfo order
                    // stays.
                    uiThread {
                        try {
                            if (error?.sourceException is FileNotFoundException) {
                                for (item in MainActivity.installedAppsInfo) {

                                    val backgroundPackageName =
                                        item.activityInfo.packageName.length

                                    val notRegularAppName =
                                        !MainActivity.regularInstalledPackages.any {
                                            item.activityInfo.packageName.contains(it)
                                        }

                                    if (backgroundPackageName != 11 && notRegularAppName)
                                        requireView().findViewById<ImageView>(R.id.relback).setImageDrawable(item.activityInfo.loadIcon(requireContext().packageManager))
                                }
                            }
                        }catch (e:Exception) {
                            e.printStackTrace()
                        }
                    }
                }

            } as Player.EventListener)


            // Prepare the player with the source.
            player.prepare(videoSource)
            player.playWhenReady = true

            player.repeatMode = Player.REPEAT_MODE_ALL
            }
        }
    }



    // Sets the home screen background (single color, gradient, video or image) from the graphics parameters.
    private fun iconWithTextBackgroundChanger(gfx: GraphicsParams?): Runnable {
        return Runnable {
            try {
                Log.d(TAG, "gfx.getBgType() =" + gfx?.bgType.toString())
                // single uses the start colour at both ends, so the gradient is flat.
                if (gfx?.bgType === GraphicsParams.BgType.single) {
                    backgroundIsImage()
                    Log.d(TAG, "BackgroundChanger GraphicsParams.BgType.single")
                    loadImageIntoBackground(
                        DrawableGradient(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            intArrayOf(
                                Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor)),
                                Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor))
                            ),
                            gfx.opacity,
                            0
                        )

                    )
                } else if (gfx?.bgType === GraphicsParams.BgType.gradient) {
                    Log.d(TAG, "BackgroundChanger GraphicsParams.BgType.gradient")
                    backgroundIsImage()
                    loadImageIntoBackground(
                        DrawableGradient(
                            gfx.orientation,
                            intArrayOf(
                                Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor)),
                                Color.parseColor(ViewUtils.checkColor(gfx.endBackgroudColor))
                            ),
                            gfx.opacity,
                            0
                        )
                    )

                } else if (!StringUtilities.isNullOrEmpty(gfx?.backgroundImagePath)) {

                    Log.d(TAG, "BackgroundChanger isVideoExtantion(" + gfx?.backgroundImagePath)
                    // A video path plays only while isBackground is false and then sets it true,
                    // so later runs while the clip plays do not restart it. onResume and the image
                    // paths clear it again.
                    if (isVideoExtantion(FileSystemUtilites.getFileExtention(gfx?.backgroundImagePath)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Log.d(TAG, "BackgroundChanger GraphicsParams.BgType.gradient")
                        backgroundIsVideo()
                        if (isBackground == false) {
                            Log.d(
                                TAG,
                                "3 gfx?.backgroundImagePath video = " + gfx?.backgroundImagePath?.replace(
                                    "/%basedir%",
                                    Preferences.getKeyBaseDir(requireContext()).toString()
                                )
                            )

                            playExoplayer(
                                gfx!!.backgroundImagePath?.replace(
                                    "/%basedir%/",
                                    Preferences.getKeyBaseDir(requireContext()).toString()
                                )
                                    ?.let { getUriFromFile(it) },
                                requireView().findViewById(R.id.player_view)
                            )
                        }
                        isBackground = true

                    } else {
                        Log.d(
                            TAG,
                            "4 gfx?.backgroundImagePath = " + gfx?.backgroundImagePath?.replace(
                                "/%basedir%/",
                                Preferences.getKeyBaseDir(requireContext()).toString()
                            )
                        )
                        isBackground = false
                        backgroundIsImage()
                        gfx?.backgroundImagePath?.replace(
                            "/%basedir%/",
                            Preferences.getKeyBaseDir(requireContext()).toString()
                        )?.let { loadImageIntoBackground(it) }
                    }
                } else {
                    // With no background type and no image path, the gradient is set directly on
                    // relback through ViewUtils instead of Glide. A null gfx makes gfx!! throw,
                    // and the catch logs it.
                    backgroundIsImage()
                    ViewUtils.setBackgroundDrawable(
                        requireView().findViewById<ImageView>(
                            R.id.relback
                        ), DrawableGradient(
                            gfx?.orientation,
                            intArrayOf(
                                Color.parseColor(ViewUtils.checkColor(gfx?.startBackgroundColor)),
                                Color.parseColor(ViewUtils.checkColor(gfx?.endBackgroudColor))
                            ),
                            gfx!!.opacity,
                            0
                        )
                    )
                }
            } catch (e: java.lang.Exception) {
                Log.e(TAG, "iconWithTextBackgroundChanger Runnable", e)
            }
        }
    }

    /**
     * relback and player_view are stacked; this makes the image visible and removes the player
     * from layout.
     */
    private fun backgroundIsImage() {
        requireView().findViewById<ImageView>(R.id.relback)?.visibility = View.VISIBLE
        requireView().findViewById<PlayerView>(R.id.player_view)?.visibility = View.GONE
    }

    /**
     * While a video tile view is open, the home player is paused instead of shown, so only the
     * tile's video plays.
     */
    private fun backgroundIsVideo() {
        if (tileFromMenuItem != null && tileFromMenuItem is BradabexTileViewWithVideoView) {
            exoPlayer?.playWhenReady = false
        } else {
            requireView().findViewById<ImageView>(R.id.relback).visibility = View.GONE
            requireView().findViewById<PlayerView>(R.id.player_view)?.visibility = View.VISIBLE
        }
    }


    /**
     * && binds tighter than ||, so the non-null parameter check applies only to PLAY_MOVIE_CLOSE;
     * the other three movie types match whatever their parameter is.
     */
    private fun isActionTipePlayVideo(tilePlay: Tile?): Boolean {
        return ((tilePlay?.action?.actionType === Action.ActionType.PLAY_MOVIE_REPEATEDLY || tilePlay?.action?.actionType === Action.ActionType.PLAY_MOVIE_DIRECTLY || tilePlay?.action?.actionType === Action.ActionType.PLAY_MOVIE || tilePlay?.action?.actionType === Action.ActionType.PLAY_MOVIE_CLOSE && tilePlay.action?.actionParam != null))
    }

    /**
     * Uri.fromFile does not check that the file exists. A missing file only appears later as the
     * player's FileNotFoundException.
     */
    private fun getUriFromFile(fileName: String): Uri? {
        val file = File(fileName)
        return Uri.fromFile(file)
    }
    /**
     * Exact, case-sensitive match against the listed extensions: mp4 counts as video, while MP4
     * and null do not. Callers take the extension from FileSystemUtilites.getFileExtention.
     */
    private fun isVideoExtantion(gfxExtantion: String?): Boolean {
        val extentions = arrayOf(
            "mp4", "m4p",
            "3gp", "avi", "mov", "wmv", "flv", "mkv", "ts"
        )
        for (extention in extentions) {
            if (gfxExtantion == extention) {
                return true
            }
        }
        return false
    }

    /**
     * Returns exoPlayer while it is live. Before the first player, or after any release (isRelesed
     * true), it builds a fresh player and clears the flag. The fresh player is not stored in
     * exoPlayer, so the caller owns it.
     */
    internal fun getPlayerInstanse(): SimpleExoPlayer {
            Log.d("playerisRelesed ", isRelesed.toString())
            return if (exoPlayer == null || isRelesed) {
                isRelesed = false
                SimpleExoPlayer.Builder(requireContext()).build()
            } else
                exoPlayer!!
        }

    /**
     * Callers pass a Uri, a drawable resource id, a Drawable or a path String. The current relback
     * drawable is the placeholder, so the old background stays until the new one is ready. A
     * failed load shows viggologo, and center-crop fills the view.
     */
    private fun loadImageIntoBackground(resourse: Any?) {
        try {
            Glide.with(this).load(resourse).apply(
                RequestOptions().transforms(CenterCrop())
                    .placeholder(requireView().findViewById<ImageView>(R.id.relback).drawable)
                    .error(R.drawable.viggologo)
            ).into(
                requireView().findViewById<ImageView>(R.id.relback)

            )
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * The layout handed to BaseFragment; every view id looked up in this class must exist in it.
     */
    override fun getResId(): Int {
        return R.layout.activity_main

    }

}
