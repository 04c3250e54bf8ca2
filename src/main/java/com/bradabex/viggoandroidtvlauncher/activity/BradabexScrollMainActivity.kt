/*
 * Runs the launcher's main TV screen: a snapping, horizontally scrolling RecyclerView of tiles
 * under a header of clock, date, greeting, guest name, weather and news, over a background that
 * follows the centred tile. onCreate scales the layout and wires observers, receivers and click
 * listeners. updateMenuList installs a screen's tiles, scrolls to its start tile and posts
 * beckgroundChangerRunnable, which shows an image, gradient or looping video. Keys pass through
 * dispatchKeyEvent to onKeyDown and onKeyUp, which use tileFromMenuItem, popupParental and the
 * topmost fragment to act inside an open tile or move between screens. Screen moves update
 * ScreensManager.screenHistory behind flip animations guarded by flipping.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Action.ActionType
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.GraphicsParams
import com.bradabex.viggoandroidtvlauncher.`object`.Location
import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.`object`.News
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.`object`.WeatherObject
import com.bradabex.viggoandroidtvlauncher.activator.TileActivator
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.DetaledWeatherFragment
import com.bradabex.viggoandroidtvlauncher.fragment.ForecastTileTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.FullscreenWebViewTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.LgConnectTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.MessagesTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.MoreLanguagesTileTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.WeatherTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.WebTvTileFragment
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.parental_control.ParentalControlPopup
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.receiver.NetflixReminderReceiver
import com.bradabex.viggoandroidtvlauncher.service.BradabexAccessibilityService
import com.bradabex.viggoandroidtvlauncher.ui.DrawableGradient
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import com.bradabex.viggoandroidtvlauncher.utilities.BradabexParamUtils
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.utilities.FileSystemUtilites
import com.bradabex.viggoandroidtvlauncher.utilities.MapStack
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import com.bradabex.viggoandroidtvlauncher.utilities.TileUtils
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils
import com.bradabex.viggoandroidtvlauncher.utilities.WeatherUtils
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
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.BandwidthMeter
import java.io.File
import java.util.ArrayList
import kotlin.collections.last
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.doAsyncResult
import org.jetbrains.anko.sdk25.coroutines.onFocusChange
import org.jetbrains.anko.textColor

/**
 * The inherited viewModel field is assigned in onCreate before any observer is attached. Methods
 * outside onCreate look views up with findViewById on each use instead of caching them, so they
 * depend on setContentView having already run.
 */
class BradabexScrollMainActivity : BaseActivity<MyViewModel>() {

    /**
     * Holds state that other classes can reach without an instance: the log TAG and the isRelesed
     * flag. onStop, onDestroy and the delayed release after movie actions write isRelesed through
     * setIsRelesed. getPlayerInstanse reads it and also assigns it directly.
     */
    companion object {

        // Prefix for room number in header
        private const val HEADER_ROOM_NUMBER_PREFIX = "RM"

        /**
         * Declared as a var, so code elsewhere can change the tag that every Log call in this
         * class uses.
         */
        var TAG = "BradabexScrollMainActivity"

        /**
         * Set to true once the activity's ExoPlayer has been released by a movie tile action.
         * Starts as true so the first getPlayerInstanse call builds a new player.
         */
        var isRelesed = true

        /**
         * Same effect as assigning isRelesed. This class passes true each time it releases
         * exoPlayer, so the next getPlayerInstanse call builds a new player instead of handing
         * back the released one.
         */
        fun setIsRelesed(b: Boolean) {
            isRelesed = b
        }

        fun removeTileFromMenuItem() {
        }
    }


    private var savedPosition = 0

    /**
     * Direction flag for the flip animation. moveForward sets it to true before centerItemClicked,
     * and goBack sets it to false before goBackOneScreen. Through animateScrollGone, true rotates
     * the menu to +90 degrees on X and false rotates it to -90.
     */
    private var isUp = true

    /**
     * While this is set, the centre key skips the screen advance and the onKeyUp call below.
     * Kept so that BACK and arrow keys can dismiss it; set back to null on dismiss.
     */
    var popupParental: BradabexParentalControlPopupView? = null

    /**
     * iconWithTextBackgroundChanger sets this after starting the template's video background, and
     * skips restarting the player while it stays true. The image paths, the tile-video path and
     * onResume, onStop and onDestroy reset it to false, so the next choice of the template video
     * starts playback again.
     */
    private var isBackground: Boolean = false // True while a video background is playing

    /**
     * Set in onCreate from applicationContext. The fallback branch of centerItemClicked uses its
     * tileActivator for action types that this activity does not handle itself.
     */
    private var app: TViiiiApplication? = null

    var bandwidthMeter: BandwidthMeter? = null
    lateinit var videoTrackSelectionFactory: ExoTrackSelection.Factory
    /**
     * Created in onCreate with the application context. getPlayerInstanse passes it to each player
     * it builds; playExoplayer builds its players without it.
     */
    lateinit var trackSelector: DefaultTrackSelector

    /**
     * Player behind the background PlayerView. playExoplayer releases the previous instance before
     * replacing it. onStop, onDestroy and the 900 ms delayed task after movie actions release it
     * without setting the field to null.
     */
    var exoPlayer: SimpleExoPlayer? = null

    private var listener: ((Int) -> Unit)? = null

    /**
     * Set to true when a flip-out animation starts and to false when one is cancelled. While it is
     * true, moveForward and goBack return without doing anything, so a second key press cannot
     * start a second screen change in the middle of a flip.
     */
    var flipping = false

    /**
     * Created in onCreate on the main thread, so posted runnables run there. onStop and onDestroy
     * remove the background-changer callbacks queued on it.
     */
    var handler: Handler? = null
    /**
     * Sign applied to the flip rotation and to the translation of the ll view: +1 or -1.
     * animateScrollGone and animateScrollShow set it from their boolean argument before animating.
     */
    var multipler = 0

    private var mImgListFiles: MutableList<Tile> = ArrayList()

    /**
     * Collects the values |adapterPosition − 3| recorded when a screen or the tech-login screen is
     * entered. This class only appends to it.
     */
    var history: MutableList<Int> = ArrayList()

    /**
     * Dialog last created by showDialogReceiver. It is kept so that a later broadcast can see
     * whether a new-messages dialog is still showing and dismiss it first.
     */
    private var bradabexDialog: BradabexDialog? = null
    private var alertDialogLB: AlertDialog? = null

    /**
     * Reminder dialog currently on screen, if any. It is kept so that the next reminder broadcast
     * can close it, leaving a single reminder visible.
     */
    private var netflixReminderAlertDialog: AlertDialog? = null
    /**
     * Registered in onCreate and unregistered in onDestroy, so reminders arrive even while the
     * activity is paused. Each broadcast shows a dialog built from the sign-out reminder text and
     * title that DataManager holds, localized for the receiving context.
     */
    private val broadcastReceiverNetflix: BroadcastReceiver = object : NetflixReminderReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("ReceiverNetflix", "onreceive")
            try {
                // A previous reminder dialog is dismissed before the new one is built, so repeated
                // broadcasts never stack dialogs.
                if (netflixReminderAlertDialog != null) netflixReminderAlertDialog!!.dismiss()
                val dialog = AlertDialog.Builder(this@BradabexScrollMainActivity, R.style.AlertDialogCustom1)
                    .setMessage(DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.language?.getLocalizedText(context))
                    .setTitle(DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.title)

                    .setPositiveButton(resources.getString(R.string.ok)) { dialogInterface, _ -> dialogInterface.dismiss() }
                    .create()

                // The dialog is stored only after show succeeds, so a failed show leaves the
                // earlier reference in place.
                dialog.show()
                netflixReminderAlertDialog = dialog

            } catch (e: Exception) {
                // Any exception while building or showing the dialog is only printed, and
                // execution continues to the base receiver call below.
                e.printStackTrace()
            }
            // The base receiver's own handling runs after the dialog, whether or not the dialog
            // was shown.
            super.onReceive(context, intent)
        }
    }

    private var screenLocations: List<Location> = ArrayList()

    /**
     * Attached in updateMenuList. The left and right click listeners use findSnapView to find the
     * currently snapped child, and from it the adapter position that the next ±4 jump starts from.
     */
    private val linearSnapHelper: LinearSnapHelper = LinearSnapHelper()

    private var bigWhenScrolled: Runnable? = null
    private var backgroungChanger: Runnable? = null

    /**
     * The concrete type of this tile decides how dispatchKeyEvent routes keys. When it is null, a
     * centre press advances the screen.
     * When set, arrow, ENTER and BACK keys act inside this tile. When null, they move between
     * pages.
     */
    var tileFromMenuItem: BradabexTileView? = null

    /**
     * These four flags are read only once in onCreate from the config value present at that
     * moment. If config is still null they stay false: the header widgets are hidden and the news
     * and weather observers are never registered for this instance.
     */
    private var displayWelcome = false
    private var displayTime = false
    private var displayWeather = false
    private var displayNews = false


    /**
     * Registered in onResume and unregistered in onPause. The TOGGLE_TEMP action sends
     * INTENT_UI_WEATHER_UPDATE, so the header redraws in the new units straight away.
     */
    private val weatherUIUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reads DataManager.weather rather than the view model, so the result depends on
            // whatever DataManager holds when the broadcast arrives.
            loadWeatherInfo()
        }
    }


    /**
     * Registered and unregistered together with the weather receiver, so dialogs requested through
     * INTENT_SHOW_DIALOG only appear while the home views are active. The intent is passed
     * unchanged to the dialog constructor.
     */
    private val showDialogReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            //A dialog with the new messages scenario is already showing: replace it with the updated one
            if (bradabexDialog != null && bradabexDialog?.isShowing!! && (bradabexDialog?.scenario_id!! === BradabexDialog.SCENARIO.NEW_MESSAGES)) {
                bradabexDialog?.dismiss()
                bradabexDialog = BradabexDialog(context, intent)

                // The transparent window background leaves only the dialog's own layout drawn,
                // without the platform dialog frame.
                bradabexDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                bradabexDialog?.show()
            }
            //Display Dialog
            else {
                // Every other case shows a new dialog without dismissing any earlier one, and the
                // field then points to the newest.
                bradabexDialog = BradabexDialog(context, intent)
                bradabexDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                bradabexDialog?.show()
            }
        }
    }


    // Updates the screen background to match the tile in the center of the circular list
    val beckgroundChangerRunnable: Runnable = object : Runnable {

        // Finds the centred child through CustomLayoutManager.centerView and reads the tile id
        // from the text view inside its holder. It then picks the background: the tile's own video
        // for video actions, the template background for ICON_WITH_TEXT tiles, the app icon for
        // external apps without an image, and otherwise the tile image as a file, a resource id or
        // an asset. Any exception on the image path, and a missing centre view, fall back to the
        // template background.
        override fun run() {
            Log.d(TAG, "BackgroundChanger running")
            var backgroundImagePath: String? = null
            val context = this@BradabexScrollMainActivity
            val layoutManager =
                (findViewById<RecyclerView>(R.id.circle_recicler_view)
                    .layoutManager as CustomLayoutManager)
            // This is null when nothing is laid out yet, for example before the adapter is set.
            // That case leads to the template background at the end of run.
            val centerView: View? = layoutManager.centerView
            var itemTxt: TextView? = null
            val viewHolder =
                if (centerView != null) {
                    findViewById<RecyclerView>(R.id.circle_recicler_view)
                        .getChildViewHolder(centerView)
                } else {
                    null
                }
            // The two holder types keep their label in different views, item_text and
            // item_with_image_tv. Any other holder type leaves itemTxt null and takes the template
            // fallback.
            when (viewHolder) {
                is SampleAdapter.ViewHolderIcon -> {
                    itemTxt = centerView!!.findViewById(R.id.item_text)
                }
                is SampleAdapter.ViewHolderImage -> {
                    itemTxt = centerView!!.findViewById(R.id.item_with_image_tv)
                }
                else -> {
                    itemTxt = null
                }
            }
            val gfx = DataManager.config.value?.template?.body
            Log.d(TAG, "BackgroundChanger itemTxt = ${itemTxt?.text} ")
            if (itemTxt != null) {
                // The label's tag is read as the Int key into config.tiles. A tag of another type
                // throws ClassCastException here, outside the try blocks below.
                val mID = itemTxt.tag as Int
                val currentTile = DataManager.config.value?.tiles?.get(mID)

                // Video tiles replace the literal "/%basedir%/" in the localized actionParam with
                // the stored base dir. For example, a base dir of "/data/media/" turns
                // "/%basedir%/clips/a.mp4" into "/data/media/clips/a.mp4", which is played as a
                // file Uri.
                if (isActionTipePlayVideo(currentTile)) {
                    backgroundIsVideo()
                    Log.d(TAG, "gfx?.backgroundImagePath video = ${ currentTile?.action?.actionParam?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)?.let { getUriFromFile(it) }}")
                    val uri = currentTile?.action?.actionParam?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)?.let { getUriFromFile(it) }
                    playExoplayer(uri, findViewById<PlayerView>(R.id.player_view))

                    // Cleared so that a later switch back to a template video background restarts
                    // the player, since playExoplayer has just replaced it with the tile's video.
                    isBackground = false
                } else {
                    Log.d(TAG, "BackgroundChanger displayType == ${currentTile?.displayType}")
                    // ICON_WITH_TEXT tiles have no full-screen image of their own, so the template
                    // body's colour, gradient or media is shown instead.
                    if (currentTile?.displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT) {
                        Log.d(TAG,
                            "BackgroundChanger displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT"
                        )
                        iconWithTextBackgroundChanger(gfx).run()
                    } else {
                        Log.d(TAG,
                            "BackgroundChanger displayType == NONONO BradabexTileView.DisplayType.ICON_WITH_TEXT"
                        )
                        // An external-app tile with an empty localized image path shows the icon
                        // of the package named in its actionParam.
                        if (currentTile?.action?.actionType == Action.ActionType.START_EXTERNAL_APP && currentTile.imagePath.getLocalizedText(context) == "") {
                            isBackground = false
                            backgroundIsImage()
                            try {
                                // getApplicationIcon throws NameNotFoundException when the package
                                // is not installed. The catch below then lets control fall through
                                // to the image-path logic instead of returning.
                                val drawable = currentTile.action?.actionParam?.getLocalizedText(context)?.let {
                                    context.packageManager?.getApplicationIcon(
                                        it
                                    )
                                }
                                if (drawable != null) {
                                    loadImageIntoBackground(drawable)
                                }
                                // Returns even when the drawable is null, such as a null
                                // actionParam, so the image-path logic is skipped and the previous
                                // background stays.
                                return
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        try {
                            val s = currentTile?.imagePath?.getLocalizedText(context)
                                ?.replace(
                                    "/%basedir%/",
                                    Preferences.getKeyBaseDir(context).toString(), false
                                )
                            // With a null localized path, File(null) throws NullPointerException,
                            // which the outer catch turns into the template background.
                            val file = File(s)

                            // The first choice is an existing file on disk after base-dir
                            // substitution, loaded through a file Uri.
                            if (file.exists()) {
                                Log.d(TAG, "currentTile.imagePath = ${currentTile?.imagePath?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)}")
                                isBackground = false
                                backgroundIsImage()
                                backgroundImagePath = currentTile?.imagePath?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)
                                val uri: Uri = Uri.fromFile(File(backgroundImagePath))
                                loadImageIntoBackground(uri)
                            } else {
                                try {
                                    Log.d(TAG, "currentTile.imagePath = ${currentTile?.imagePath?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)}")
                                    isBackground = false
                                    backgroundIsImage()
                                    backgroundImagePath = currentTile?.imagePath?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)
                                    // A path that parses as an integer is handed to Glide as a
                                    // drawable resource id.
                                    loadImageIntoBackground(Integer.parseInt(backgroundImagePath))
                                } catch (e: NumberFormatException) {
                                    Log.d(TAG, "currentTile.imagePath = file:///android_asset/${currentTile?.imagePath?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)}")
                                    isBackground = false
                                    backgroundIsImage()
                                    backgroundImagePath = currentTile?.imagePath?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)
                                    val ssvg = "file:///android_asset/" + backgroundImagePath
                                    val uri: Uri = Uri.parse(ssvg)
                                    loadImageIntoBackground(uri)
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception in the file, resource or asset branches, including a
                            // null path, ends in the template background.
                            iconWithTextBackgroundChanger(gfx).run()
                        }
                    }
                }
            } else {
                // No centred tile can be identified, so the template background is used.
                iconWithTextBackgroundChanger(gfx).run()
            }
        }
    }

    // This part of the activity class handles the screen id taken from the
    // launching intent, routes key events to the focused tile and sets the display scale.
    // Used here, declared further down:
    //   override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean
    //   private fun moveForward()


    fun andSetScreenIDFromBundle() {
        // Seeds ScreensManager's history with the screen named by the "screenId" string extra,
        // passing null as the scroll position. No extras, a missing key or an empty string all
        // mean screen 0. A non-numeric value makes toInt throw NumberFormatException to the
        // caller.
        var extras = intent.extras
        Log.d("ScreenManager", "andSetScreenIDFromBundle ${intent.extras} , ${extras?.getString("screenId")}")
        if (extras != null) {
            var id = extras?.getString("screenId")
            if (id == null || id.isEmpty()) {
                ScreensManager.addScreenToHistory(0, null)
            } else {
                ScreensManager.addScreenToHistory(id.toInt(), null)
            }
        } else {
            ScreensManager.addScreenToHistory(0, null)
        }
    }

    /**
     * Runs before onKeyDown and onKeyUp. Returning false without calling super keeps a key away
     * from the views and from those two methods, which is how centre presses are redirected to
     * moveForward here. Every branch that does not return ends in the default dispatch at the
     * bottom.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {

        Log.d(TAG, "dispatchKeyEvent(event: $event)")

        try {
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                when (event.keyCode) {
                    // Only ACTION_DOWN events reach this when, and the DPAD cases only log the
                    // focus targets. BACK is the single key whose behaviour changes in this block.
                    KeyEvent.KEYCODE_BACK -> {
                        Log.i("backiconBack", "tileFromMenuItem = ${tileFromMenuItem?.tileTitle}")
                        Log.i("backiconBack", "tileFromMenuItem?.displayType = ${tileFromMenuItem?.displayType}")
                        Log.i("backiconBack", "tileFromMenuItem?.tile?.tileType = ${tileFromMenuItem?.tile?.tileType}")

                        // A web-browser tile view outside IFRAME display consumes BACK by clicking
                        // backicon, whose listener calls goBack because tileFromMenuItem is set.
                        // IFRAME web tiles continue on to onKeyDown, which keeps the tile open.
                        if (tileFromMenuItem != null) {
                            if (tileFromMenuItem is BradabexTileViewWithWebBrowser && tileFromMenuItem?.displayType.toString() != "IFRAME") {
                                findViewById<TextView>(R.id.backicon).performClick()
                                return true
                            }
                        }

                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        Log.d("focused", "nextFocusLeft ${currentFocus?.nextFocusLeftId?.let { resources.getResourceName(it) }}")
                    }

                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        Log.d("focused", "nextFocusRight ${currentFocus?.nextFocusRightId?.let { resources.getResourceName(it) }}")
                    }

                    KeyEvent.KEYCODE_DPAD_UP -> {
                        Log.d("focused", "nextFocusUp ${currentFocus?.nextFocusUpId?.let { resources.getResourceName(it) }}")
                    }

                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        Log.d("focused", "nextFocusDown ${currentFocus?.nextFocusDownId?.let { resources.getResourceName(it) }}")
                    }

                }
            }
        } catch (e: Exception) {
            // A failure while logging or clicking is only printed, and dispatch continues with the
            // checks below.
            e.printStackTrace()
        }


        // fragments.last() throws NoSuchElementException when no fragment is attached, so every
        // key handled here assumes the layout holds at least one fragment. When a tile fragment is
        // on top, keys go straight to default dispatch.
        if (supportFragmentManager.fragments.last() is BaseTileFragment)
            return super.dispatchKeyEvent(event)

        if (tileFromMenuItem != null)
        {
            // For the forecast tile view, all keys go to default dispatch except a centre press
            // while the detailed weather fragment is on top. That press is dropped unless backicon
            // has focus.
            if (tileFromMenuItem is BradabexTileForecast) {

                if (supportFragmentManager.fragments.last() is DetaledWeatherFragment) {

                    if ( event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        if (currentFocus?.let { it.id == findViewById<TextView>(R.id.backicon).id } == true)
                            return super.dispatchKeyEvent(event)

                        Log.d(TAG, "dispatchKeyEvent(event: $event)")
                        return false
                    }
                }
                return super.dispatchKeyEvent(event)
            }
            else if (tileFromMenuItem is BradabexTileViewWithVideoView)
                return super.dispatchKeyEvent(event)

        }
        if (event != null) {
            // For a web-browser tile, every non-BACK key runs a script that reads the focused page
            // element's class. If it contains "modal fade product-modal in", the first element
            // with classes "btn product-minus-btn tv-ctrl" is focused. The script runs
            // asynchronously, so dispatch goes on before the callback fires.
            if (event.keyCode != KeyEvent.KEYCODE_BACK) {
                try {
                    if (tileFromMenuItem != null)
                    {
                        if (tileFromMenuItem is BradabexTileViewWithWebBrowser)
                        (tileFromMenuItem as BradabexTileViewWithWebBrowser).webView?.evaluateJavascript("document.activeElement.className",
                            ValueCallback<String> { s ->
                                if (s.contains("modal fade product-modal in")) {
                                    (tileFromMenuItem as BradabexTileViewWithWebBrowser).webView?.evaluateJavascript("document.getElementsByClassName(\"btn product-minus-btn tv-ctrl\")[0].focus()",
                                        ValueCallback<String> { })
                                }
                            })
                    }
                }
                catch (e: Exception){}
            }


            // API 26 and newer. On key-down, the messages tile gets the key directly, and the
            // web-browser tile clicks its focused view if that view has click listeners. After
            // either branch the event still continues to later checks and default dispatch.
            if (event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER &&  android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && event?.action == KeyEvent.ACTION_DOWN) {

                Log.d(TAG, "dispatchKeyEvent KEYCODE_DPAD_CENTER")
                if (tileFromMenuItem != null)
                {
                    Log.d(TAG, "dispatchKeyEvent tileFromMenuItem != null")


                     if (tileFromMenuItem is BradabexMessagesTileView) {
                        Log.d(TAG, "dispatchKeyEvent tileFromMenuItem is BradabexMessagesTileView")
                        (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(event.keyCode, event)
                     }
                     else if (tileFromMenuItem is BradabexTileViewWithWebBrowser) {
                         if (currentFocus?.hasOnClickListeners() == true)  currentFocus?.performClick()
                        }
                     else if (tileFromMenuItem is BradabexTileViewMoreLanguage) {
                         // The more-language tile clicks whatever view has focus and returns
                         // false, so the key reaches neither the views nor onKeyDown.
                         Log.d(TAG, "dispatchKeyEvent BradabexTileViewMoreLanguage ${currentFocus?.hasOnClickListeners()}")
                         currentFocus?.performClick()
                         return false
                        }

                }
                else
                {
                    Log.d(TAG, "dispatchKeyEvent else")
                    // With no tile open and no parental popup, the centre key advances into the
                    // centred tile and shows the up indicator as pressed. Returning false skips
                    // the focused menu child's own handling of the key.
                    if (popupParental == null )
                    {
                        Log.d(TAG, "dispatchKeyEvent popupParental == null")
                        moveForward()
                        val halp_arrow_up = findViewById<ImageView>(R.id.halp_arrow_up)
                        halp_arrow_up.alpha = 0.2f
                        val tvIndecator = findViewById<ConstraintLayout>(R.id.tvIndecator)
                        tvIndecator.isPressed = true
                        return false
                    }
                }
            }
            else if (event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER &&  android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && event?.action == KeyEvent.ACTION_UP) {

                if (popupParental == null ) {
                    onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null)

                    return false
                }
            }

            // Below API 26 the centre key is handled the same way, except that the web-browser and
            // more-language tile views get no special handling and fall through to default
            // dispatch.
            if (event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER &&  android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O && event?.action == KeyEvent.ACTION_DOWN) {

                Log.d(TAG, "dispatchKeyEvent KEYCODE_DPAD_CENTER")
                if (tileFromMenuItem != null)
                {
                    Log.d(TAG, "dispatchKeyEvent tileFromMenuItem != null")
                    if (tileFromMenuItem is BradabexMessagesTileView) {
                        Log.d(TAG, "dispatchKeyEvent tileFromMenuItem is BradabexMessagesTileView")
                       (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(event.keyCode, event)
                    }
                }
                else
                {
                    Log.d(TAG, "dispatchKeyEvent else")
                    if (popupParental == null )
                    {
                        Log.d(TAG, "dispatchKeyEvent popupParental == null")
                        moveForward()
                        val halp_arrow_up = findViewById<ImageView>(R.id.halp_arrow_up)
                        halp_arrow_up.alpha = 0.2f
                        val tvIndecator = findViewById<ConstraintLayout>(R.id.tvIndecator)
                        tvIndecator.isPressed = true
                        return false
                    }
                }
            }
            else if (event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER &&  android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O && event?.action == KeyEvent.ACTION_UP) {

                if (popupParental == null ) {
                    onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null)

                    return false
                }
            }

            if (event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && event?.action == KeyEvent.ACTION_UP) {

                Log.d(TAG, "dispatchKeyEvent KEYCODE_DPAD_CENTER")

                if (popupParental == null ) {
                    onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null)

                    return false
                }
            }

            // On API 26 and newer, ACTION_MULTIPLE events with KEYCODE_UNKNOWN are dropped before
            // any view sees them.
            if (event?.keyCode == KeyEvent.KEYCODE_UNKNOWN && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && event?.action == KeyEvent.ACTION_MULTIPLE)
            {
                return false
            }

            // On API 26 and newer, every event for the 8 key is dropped, down and up alike.
            if (event?.keyCode == KeyEvent.KEYCODE_8 && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
            {
                return false
            }
        }

        // Everything not returned above, including all BACK and arrow presses, reaches the views
        // and then onKeyDown and onKeyUp.
        return super.dispatchKeyEvent(event)


    }

    private fun setScale() {
        Log.d(TAG, "setScale()")

        // Configure layout for different screen sizes
        val ScreenW = TileUtils.getScreenWidth(applicationContext)
        Log.d(TAG, "ScreenW = $ScreenW")
        // The layout sizes in this class are written for a 1920-pixel width and multiplied by this
        // factor. A 1280-wide screen gives 1280 / 1920 ≈ 0.667, and a 3840-wide screen gives 2.0.
        var scale = ScreenW.toDouble() / 1920
        Log.d(TAG, "scale = $scale")
        TViiiiApplication.setScale(scale)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        // The reminder receiver is registered before the null-config check, so it is active even
        // on the path that also starts the home activity.
        registerReceiver(broadcastReceiverNetflix, IntentFilter("com.bradabex.viggoandroidtvlauncher.NETFLIX_REMINDER_BROADCAST"))
        // onCreate carries on after starting BradabexHomeActivity, so the rest below runs with a null
        // config.
        if(DataManager.config.value==null){
            startActivity(Intent(this, BradabexHomeActivity::class.java))
        }
        Log.d(TAG,"onCreate")
        // Must run before setContentView, which the platform enforces by throwing if window
        // features are requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main)

        // Scoped to this activity, so the same view model survives configuration changes while the
        // activity is recreated.
        viewModel = ViewModelProviders.of(this)[MyViewModel::class.java]


        viewModel?.config?.observe(this, OnCreateConfigObserver(this))

            // Each let runs only when a config value already exists. Later config updates arriving
            // through the observer do not change these flags.
            viewModel?.config?.value?.let { displayNews = it.isDisplayNews }

            viewModel?.config?.value?.let { displayTime = it.isDisplayTime }

            viewModel?.config?.value?.let { displayWeather = it.isDisplayWeather }
            viewModel?.config?.value?.let { displayWelcome = it.isDisplayWelcome }



        // The cast throws ClassCastException unless the application object is a TViiiiApplication.
        app=applicationContext as TViiiiApplication
        trackSelector = DefaultTrackSelector(applicationContext)


        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // here, so posted background changes run on the UI thread.
        handler= Handler()

        // Each history change toggles the home-only views. A top entry of screen 0, or no entry,
        // shows the menu helper and the news and hides the down indicator. Any other screen hides
        // both and shows the down indicator, for example a top entry of (3, 5).
        viewModel?.screenHistory?.observe(this, Observer<MapStack<Int,Int?>> {

            if(it!=null) {

                if (it?.pop()?.first == 0 ||it.pop()?.first ==null) {

                    use_menu_halper.visibility = View.VISIBLE

                    tvIndecatorDown.visibility=View.GONE
                    if(displayNews) {

                        main_activity_news.visibility = View.VISIBLE
                    }

                } else {


                    Log.d("ScreenManager", "it.pop()?.first")

                    main_activity_news.visibility = View.GONE
                    use_menu_halper.visibility = View.GONE
                    tvIndecatorDown.visibility=View.VISIBLE

                }


            }
            Log.d("ScreenManager","history "+it?.pop()?.first+"  size "+it?.size())


        })



        // The scale must be set before ScaleViews and the size calculations below, which all read
        // TViiiiApplication.scale.
        setScale()



        val t=System.currentTimeMillis()
        ViewUtils.ScaleViews(this,masterlinlayout, TViiiiApplication.scale)

        Log.d(TAG, "time for scale " + (System.currentTimeMillis() - t) + " milliseconds")
        // At scale 0.667 on a 1280-wide screen the menu becomes 285 × 0.667 = 190 pixels tall and
        // 1280 − 180 = 1100 pixels wide.
        circle_recicler_view.layoutParams.height = ((285f * TViiiiApplication.scale).toInt())
        circle_recicler_view.layoutParams.width= (TileUtils.getScreenWidth(circle_recicler_view.context)) - ((270f * TViiiiApplication.scale).toInt())



        // The news observer is only registered when the flag was true at startup. Each new list
        // stops the ticker and restarts it with the fresh items.
        if(displayNews) {
            viewModel?.news?.observe(this, Observer<List<News>> { list ->


                list?.let {


                    main_activity_news.deactivate()
                    main_activity_news.activate(it)
                }

            })
        }


        if(displayWeather) {




            // Mirrors loadWeatherInfo but is fed by the view model's weather LiveData. A null
            // result leaves the header as it was instead of hiding it.
            viewModel?.weather?.observe(this, Observer<WeatherObject> { result ->

                if (result != null) {




                   Log.d(TAG,"weatherObject != null")
                    cloud.visibility = View.VISIBLE
                    tvHeaderWeather.visibility = View.VISIBLE
                    // A non-positive resource id means no icon matches the condition, so the cloud
                    // view is removed from layout.
                    val weatherIconResourceId = WeatherUtils.getWeatherIcon(result?.condition)

                    if (weatherIconResourceId > 0) {

                        Log.d(TAG,"weatherIconResourceId > 0")

                        val weatherIcon =  ContextCompat.getDrawable(this@BradabexScrollMainActivity, weatherIconResourceId)

                        if (weatherIcon != null) {
                            Log.d(TAG,"weatherIcon != null")
                            cloud.visibility = View.VISIBLE
                            cloud.setImageDrawable(weatherIcon)
                        }

                    }else{
                        Log.d(TAG,"weatherIcon == null")
                        cloud.visibility=View.GONE
                    }


                    // The units preference false means Celsius, and true means Fahrenheit. The
                    // same convention is used by loadWeatherInfo and the TOGGLE_TEMP action.
                    if (!Preferences.getTemperatureUnits(this)) {
                        tvHeaderWeather.setText(String.format(this?.getString(R.string.format_weather)!!, result.highC, result.lowC,this?.getString(R.string.title_celsius)))
                    } else {
                        tvHeaderWeather.setText(String.format(this?.getString(R.string.format_weather)!!, result.highF, result.lowF, this?.getString(R.string.title_fahrehneit)))
                    }
                    Log.d(TAG,"end loadWeatherInfo()")

                }
            })
        }

        viewModel?.guestName?.observe(this, Observer {
            txtguestname.text = it
        })



        try {
            Log.d(TAG,"center logo path ${DataManager.config.value?.icons?.businessUnit?.iconPath?.getLocalizedText(this)?.replace("/%basedir%/", "${Preferences.getKeyBaseDir(this)}")} file exist ${File(DataManager.config.value?.icons?.businessUnit?.iconPath?.getLocalizedText(this)?.replace("/%basedir%/", "${Preferences.getKeyBaseDir(this)}")).exists()}")
            // Base-dir substitution turns the configured icon path into a file path. A missing
            // file makes Glide show the default logo, while a null config makes File(null) throw,
            // and the catch leaves the logo view empty.
            Glide.with(this)
                    .load(File(DataManager.config.value?.icons?.businessUnit?.iconPath?.getLocalizedText(this)?.replace("/%basedir%/", "${Preferences.getKeyBaseDir(this)}")))
                    .apply(RequestOptions().error(R.drawable.viggologo))
                    .into(middleicon)
        }catch (e: Exception){e.printStackTrace()}
        txtguestname.visibility=View.VISIBLE
        // The custom layout manager is given the RecyclerView itself and beckgroundChangerRunnable
        // in its constructor.
        circle_recicler_view.layoutManager = CustomLayoutManager(circle_recicler_view!!.context, RecyclerView.HORIZONTAL, false, circle_recicler_view,beckgroundChangerRunnable )

        // The right button jumps 4 items forward from the snapped child and wraps to position 0
        // when that would pass the last item. With 20 items, a snap at 14 goes to 18, while a snap
        // at 16 would need 20 and goes to 0 instead.
        right.setOnClickListener{
            circle_recicler_view?.let {



                try {
                    // findSnapView returns null before layout, and the !! then throws
                    // NullPointerException, which the catch below only prints.
                    if (it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!) + 4 <= circle_recicler_view.adapter?.itemCount!! - 1) {
                        it.smoothScrollToPosition(it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!) + 4)
                    } else {
                        it.smoothScrollToPosition(0)
                    }
                }catch (e :Exception){
                    e.printStackTrace()
                }

            }
        }

        left.setOnClickListener{


            circle_recicler_view?.let {

                try {
                    Log.d(TAG,"left pressed it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!) ${it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!)}")
                    // The left button jumps 4 items back and wraps to the last item when the
                    // result would be negative. A snap at 2 goes to itemCount − 1, and a snap at 9
                    // goes to 5.
                    if (it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!) - 4 >= 0) {
                        it.smoothScrollToPosition(it.getChildAdapterPosition(linearSnapHelper.findSnapView(it.layoutManager)!!) - 4)
                    } else {

                        it.adapter?.let { adapter ->

                            it.smoothScrollToPosition(adapter.itemCount-1)

                        }



                    }
                }catch (e : NullPointerException){

                }

            }


        }

        // The on-screen indicators run the same moves as the up and down keys.
        tvIndecator.setOnClickListener(View.OnClickListener { moveForward() })

        tvIndecatorDown.setOnClickListener(View.OnClickListener { goBack() })

        backicon.setOnClickListener{
            Log.d("backiconBack","pressed")
            // Clicks are ignored while the home menu is showing, so backicon only acts while a
            // menu tile or tile fragment is open.
            if(tileFromMenuItem==null && supportFragmentManager.fragments.last() !is BaseTileFragment){

                return@setOnClickListener
            }else {

                goBack()
            }
        }
        // The text is drawn black while focused and white otherwise, which is the only focus cue
        // for this view.
        backicon.onFocusChange { v, hasFocus ->

            Log.d("backiconBack", "focused " + hasFocus+" "+v.isClickable+" "+v.hasOnClickListeners())

            if(hasFocus){
                backicon.textColor = Color.BLACK
            }else{
                backicon.textColor = Color.WHITE
            }
        }
        // Tapping the root layout while a menu tile is open removes that tile and restores the
        // bottom bar, indicators, greeting and guest name without going through goBack.
        rel0layout.setOnClickListener{

            if(tileFromMenuItem!=null){


                rel0layout.removeView(tileFromMenuItem)
                tileFromMenuItem=null

                backicon.visibility=View.GONE

                buttomBar.visibility=View.VISIBLE

                if(ScreensManager.screenHistory.value?.pop()?.first==0){

                    use_menu_halper.visibility = View.GONE
                    tvIndecatorDown.visibility=View.VISIBLE
                }else{


                    use_menu_halper.visibility = View.VISIBLE
                    tvIndecatorDown.visibility=View.GONE
                }

                tvIndecator.visibility=View.VISIBLE
                txtgreeting.visibility=View.VISIBLE
                txtguestname.visibility=View.VISIBLE
            }


        }

        Log.d("displayWeather",displayWeather.toString())

        // The greeting text and the guest name bar are both hidden by the same displayWelcome
        // flag.
        if(!displayWelcome){

            txtgreeting.visibility = View.GONE
        }

        if(!displayWelcome){

            guestnamebar.visibility = View.GONE


        }

        if(!displayTime){

            time_widget.visibility = View.GONE
        }

        if(!displayWeather){

            weather_widget.visibility = View.GONE

        }

        viewModel?.messages?.observe(this,OnCreateMessagesObserver(this))

        // The tile area is 1440 × 800 at margins (284, 222) in the 1920-wide design. At scale
        // 0.667 it becomes 960 × 533 at (189, 148).
        tile_container.layoutParams = (RelativeLayout.LayoutParams((1440* TViiiiApplication.scale).toInt(), (800* TViiiiApplication.scale).toInt()).apply { setMargins((284* TViiiiApplication.scale).toInt(),(222* TViiiiApplication.scale).toInt(),0,0) })

        Log.d(TAG,"DataManager.netflixReminder.value?.NetflixMessage?.SignoutReminder?.Language = ${DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.language?.getLocalizedText(this)} DataManager.netflixReminder.value?.NetflixMessage?.SignoutReminder?.Title ${DataManager.netflixReminder.value?.netflixMessage?.signoutReminder?.title}")
    }


    /**
     * Replaces the menu adapter with one built from imgList2 and scrolls to where that screen
     * should open. Going back restores the position saved in history. Going forward centres the
     * location with the lowest scrollIndex, using the same offset of 3 that centerItemClicked
     * subtracts when it saves positions. It ends by posting a zero-distance layout nudge and the
     * background update 10 ms later.
     */
    internal fun updateMenuList(isBack: Boolean, imgList2: List<Tile?>, screenId: Int) {
        try {
            // Every call builds a new adapter, so the previous screen's holders are dropped along
            // with it.
            val adapter = SampleAdapter(imgList2, baseContext)
            adapter.setOnClick(CircleTileClickListener(adapter, this))

            findViewById<RecyclerView>(R.id.circle_recicler_view).adapter = adapter

            // A missing screen makes the !! below throw, and an empty location list makes get(0)
            // throw. Either is caught at the end, after the new adapter is already attached but
            // before any scrolling.
            val sortedLocations = DataManager.config.value?.screens?.get(screenId)?.locations?.sortedWith(compareBy { it.scrollIndex })
            val centerId = sortedLocations?.get(0)?.tileId
            var edition = 0
            sortedLocations!!.forEach {
                Log.d("mscroll",  "sortedLoc = ${it.scrollIndex}")
            }
            Log.d("mscroll",  "centerid= $centerId")
            // If the start tile's id appears more than once in the list, the last matching index
            // wins because each match overwrites edition.
            imgList2.forEachIndexed(){
                    index, tile ->
                Log.d("mscroll",  "mImgList.id = ${tile?.id}")

                if (tile?.id == centerId){
                    edition = index
                    Log.d("mscroll",  "iter = $edition")
                }
            }
            linearSnapHelper.attachToRecyclerView(findViewById(R.id.circle_recicler_view))

            findViewById<RecyclerView>(R.id.circle_recicler_view).adapter?.let { menuAdapter ->
                // middle of the (virtually endless) adapter
                val half = Math.round(menuAdapter.itemCount.toFloat() / 2)
                Log.d(TAG, "recyclerView?.adapter?.itemCount?.div(2) = ${findViewById<RecyclerView>(R.id.circle_recicler_view).adapter?.itemCount?.div(2)}, will scroll to $half")
                // Lists shorter than 7 scroll to the raw list index, or to the saved position when
                // going back.
                if(imgList2.size < 7){
                    if(isBack){
                        (ScreensManager.screenHistory.value)?.pop()?.second?.let {
                            findViewById<RecyclerView>(R.id.circle_recicler_view).scrollToPosition(it)
                        }
                    } else {
                        findViewById<RecyclerView>(R.id.circle_recicler_view).scrollToPosition(edition)
                    }
                }else{
                    (ScreensManager.screenHistory.value)?.pop()
                    if(isBack){
                        (ScreensManager.screenHistory.value)?.pop()?.second?.let {
                            findViewById<RecyclerView>(R.id.circle_recicler_view).scrollToPosition(it)
                        }
                    } else {
                        // half − half % size gives a multiple of the list size near the middle of
                        // the adapter, and edition − 3 shifts from there. With itemCount 1000, 12
                        // tiles and edition 1, that is 500 − 8 + 1 − 3 = 490.
                        findViewById<RecyclerView>(R.id.circle_recicler_view).scrollToPosition(half-(half.rem(imgList2.size)) + (edition-3))
                        Log.d("mscroll","it-(it.rem(mImgListFiles.size)) = ${(half-(half.rem(imgList2.size)))} (edition-3) = ${(edition-3)}")
                    }
                }

                // The 10 ms delay lets the scrollToPosition above complete a layout pass before
                // the layout manager is nudged with a zero scroll and the background is recomputed
                // for the new centre.
                handler?.postDelayed({
                    val layoutManager = findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager
                    (layoutManager as CustomLayoutManager).scrollHorizontallyBy(0, null, null)
                }, 10)
                handler?.postDelayed(beckgroundChangerRunnable, 10)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Redraws the header weather from DataManager.weather. With no data, both the icon and the
     * text become INVISIBLE and keep their layout space. The weather receiver calls this after a
     * units toggle.
     */
    private fun loadWeatherInfo() {
        Log.d(TAG, "start loadWeatherInfo()")
        val weatherObj = DataManager.weather.value

        if (weatherObj == null) {
            Log.d(TAG, "weatherObject == null")
            findViewById<ImageView>(R.id.cloud).visibility = ImageView.INVISIBLE
            findViewById<BradabexTextView>(R.id.tvHeaderWeather).visibility = ImageView.INVISIBLE
        } else {
            Log.d(TAG, "weatherObject != null")
            findViewById<ImageView>(R.id.cloud).visibility = ImageView.VISIBLE
            findViewById<BradabexTextView>(R.id.tvHeaderWeather).visibility = ImageView.VISIBLE

            // A condition with no matching icon returns a non-positive id, which removes the icon
            // view from layout while the temperature text stays.
            val weatherIconResourceId = WeatherUtils.getWeatherIcon(weatherObj.condition)
            if (weatherIconResourceId > 0) {
                Log.d(TAG, "weatherIconResourceId > 0")
                val weatherIcon = ContextCompat.getDrawable(this, weatherIconResourceId)
                if (weatherIcon != null) {
                    Log.d(TAG, "weatherIcon != null")
                    findViewById<ImageView>(R.id.cloud).visibility = ImageView.VISIBLE
                    findViewById<ImageView>(R.id.cloud).setImageDrawable(weatherIcon)
                }
            } else {
                Log.d(TAG, "weatherIcon == null")
                findViewById<ImageView>(R.id.cloud).visibility = ImageView.GONE
            }

            if (!Preferences.getTemperatureUnits(this)) {
                findViewById<BradabexTextView>(R.id.tvHeaderWeather).text = String.format(getString(R.string.format_weather), weatherObj.highC, weatherObj.lowC, getString(R.string.title_celsius))
            } else {
                findViewById<BradabexTextView>(R.id.tvHeaderWeather).text = String.format(getString(R.string.format_weather), weatherObj.highF, weatherObj.lowF, getString(R.string.title_fahrehneit))
            }

            Log.d(TAG, "end loadWeatherInfo()")
        }
    }

    /**
     * Called from onResume only when no tile is open, and paired with deactivateDynamicObjects in
     * onPause. It starts the clock, date, greeting and news widgets allowed by the display flags.
     */
    private fun activateDynamicObjects() {
        if (displayTime) {
            findViewById<BradabexDigitalClock>(R.id.tdcClock).activate()
            findViewById<BradabexDateText>(R.id.txtdate).activate()
        }

        if (displayWelcome) {
            findViewById<BradabexGreetingText>(R.id.txtgreeting).activate()
        }

        if (displayNews) {
            DataManager.news.value?.let {
                findViewById<BradabexNewsView>(R.id.main_activity_news)?.activate(it)
            }
        }
    }

    /**
     * Stops the same widgets that activateDynamicObjects starts. The ?. calls tolerate views
     * missing from the layout.
     */
    private fun deactivateDynamicObjects() {
        if (displayTime) {
            findViewById<BradabexDigitalClock>(R.id.tdcClock)?.deactivate()
            findViewById<BradabexDateText>(R.id.txtdate)?.deactivate()
        }

        if (displayWelcome) {
            findViewById<BradabexGreetingText>(R.id.txtgreeting)?.deactivate()
        }

        if (displayNews) {
            findViewById<BradabexNewsView>(R.id.main_activity_news)?.deactivate()
        }
    }

    /**
     * Starts a 500 ms rotation of the menu to ±90 degrees around X, so it turns edge-on, and
     * passes the listener to the view's animator. The listener's start and end callbacks carry the
     * screen change itself.
     */
    internal fun animateScrollGone(endAbim: Animator.AnimatorListener, fromLeft: Boolean) {
        if(fromLeft) multipler = 1 else multipler = -1
        // From API 16 onwards, withLayer draws the view into a hardware layer for the length of
        // the animation.
        if (Build.VERSION.SDK_INT >= 16) {
            findViewById<RecyclerView>(R.id.circle_recicler_view)!!.animate()
                    .withLayer()
                    .rotationX((90 * multipler).toFloat())
                    .setDuration(500)
                    .setListener(endAbim)
        } else {
            findViewById<RecyclerView>(R.id.circle_recicler_view)!!.animate()
                    .rotationX((90 * multipler).toFloat())
                    .setDuration(500)
                    .setListener(endAbim)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        Log.d(TAG, "onDestroy")
        isBackground = false
        // Both background-changer callbacks are removed so that nothing touches the destroyed
        // views or starts a player after teardown.
        backgroungChanger?.let { handler?.removeCallbacks(it) }
        handler?.removeCallbacks(beckgroundChangerRunnable)

        // The player is released but exoPlayer keeps the reference. The released flag makes
        // getPlayerInstanse build a new player instead of returning it.
        if (exoPlayer != null) {
            exoPlayer!!.release()
            setIsRelesed(true)
        }

        try {
            // Unregistering throws IllegalArgumentException if the receiver is not registered, so
            // the exception is only printed.
            unregisterReceiver(broadcastReceiverNetflix)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Hides the bottom bar, indicators, greeting, news and guest name before a tile fragment is
     * shown. goBack and onResume make them visible again.
     */
    fun cleanActivityForDysplay(){
        findViewById<ConstraintLayout>(R.id.buttomBar).visibility = (ConstraintLayout.GONE)
        findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = (ConstraintLayout.GONE)
        findViewById<View>(R.id.use_menu_halper).visibility = (ViewGroup.GONE)
        findViewById<ConstraintLayout>(R.id.tvIndecator).visibility = (ConstraintLayout.GONE)

        findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = (TextView.GONE)
        findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = (BradabexNewsView.GONE)
        findViewById<TextView>(R.id.txtguestname).visibility = (BradabexNewsView.GONE)
    }


    /** Runs the action of the tile shown at the clicked position of the circular menu. */
    fun centerItemClicked(v: View?, isUp: Boolean) {
        Log.d(TAG, "mCustomRecyclerViewIsHardwareAccilirated " + findViewById<RecyclerView>(R.id.circle_recicler_view)!!.isHardwareAccelerated)
        // findTileByPosition maps the clicked child's adapter position to a Tile. A null view
        // makes the !! throw, which moveForward catches.
        val tile: Tile? = ((findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager) as CustomLayoutManager).findTileByPosition(findViewById<RecyclerView>(R.id.circle_recicler_view), findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(v!!))
        if (tile != null) {
            Log.d("backiconBack", "centerItemClicked: tile = " + tile?.tileType)
            var action: String? = tile?.action?.actionParam?.getLocalizedText(this)
            Log.d(TAG, "center Item action = " + action + " action tipe = " + tile?.action?.actionType)
            Log.d(TAG, "v = " + v)
            // The processed action text doubles as screenIdText. The screen-changing actions parse
            // it with Integer.parseInt, which throws for non-numeric text.
            action = BradabexParamUtils.prepareBradabexText(this, action)
            val screenIdText = action
            when (tile?.action?.actionType) {
                // Both of these action types start the same activity with the tile and its
                // additionalParams. The cast to Parcelable throws ClassCastException if
                // additionalParams has another type.
                ActionType.GO_TO_FM_SCREEN -> {
                    val intent = Intent(this@BradabexScrollMainActivity, BradabexM3UActivity2::class.java)
                    intent.putExtra("tile", tile)
                    intent.putExtra("adPara", tile.action?.additionalParams as Parcelable?)
                    startActivity(intent)
                }
                ActionType.OTT_SERVICE_PROVIDER -> {
                    val intent = Intent(this@BradabexScrollMainActivity, BradabexM3UActivity2::class.java)
                    intent.putExtra("tile", tile)
                    intent.putExtra("adPara", tile.action?.additionalParams as Parcelable?)
                    startActivity(intent)
                }
                // The fragment actions share one pattern: hide the home views, do nothing more if
                // a tile fragment is already on top, and otherwise put the new fragment into
                // tile_container.
                ActionType.DISPLAY_WEATHER -> {
                    cleanActivityForDysplay()
                    val fragments = supportFragmentManager.fragments
                    if (fragments.last() is BaseTileFragment) {
                    } else {
                        // backicon stays unfocusable until the 1000 ms runnable below, so focus
                        // cannot land on it while the fragment is being attached.
                        findViewById<TextView>(R.id.backicon).setFocusable(false)
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.replace(findViewById<FrameLayout>(R.id.tile_container).id, ForecastTileTileFragment()).commit()
                        handler?.postDelayed(object : Runnable {
                            override fun run() {
                                findViewById<TextView>(R.id.backicon).setFocusable(true)
                            }
                        }, 1000)
                    }
                    findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
                }
                // The preference false means Celsius. Each press flips the preference and the icon
                // to match, and the broadcast makes the weather receiver redraw the header in the
                // new units.
                ActionType.TOGGLE_TEMP -> {
                    val unitType = Preferences.getTemperatureUnits(this@BradabexScrollMainActivity)
                    Log.d(TAG, " setSwitchBG on=" + unitType)
                    if (unitType == false) {
                        Preferences.setTemperatureUnits(this@BradabexScrollMainActivity, true)
                        (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.fahrenheit_symbol75)
                    } else {
                        Preferences.setTemperatureUnits(this@BradabexScrollMainActivity, false)
                        (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.celsius_symbol75)
                    }
                    // The cast to ViewHolderIcon above throws if this tile is shown as an image
                    // holder. In that case the broadcast is not sent, although the preference has
                    // already changed.
                    sendBroadcast(Intent(Settings.INTENT_UI_WEATHER_UPDATE))
                }
                // Toggles the reminder preference and the checkbox icon. START_EXTERNAL_APP reads
                // this preference for its second hard-coded package.
                ActionType.ENABLE_NETFLIX_REMINDER -> {
                    if (!Preferences.getUseRemainder(this@BradabexScrollMainActivity)) {
                        Preferences.setUseRemainder(this@BradabexScrollMainActivity, true)
                        (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_chacked)
                    } else {
                        Preferences.setUseRemainder(this@BradabexScrollMainActivity, false)
                        (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_unchacked)
                    }
                }
                // Only flips the preference and the checkbox icon. Nothing in this class reads the
                // value.
                ActionType.SET_VOLUME_TO_MAX -> {
                    if (!Preferences.getKeyVolumeToMax(this@BradabexScrollMainActivity)) {
                        Preferences.setKeyVolumeToMax(this@BradabexScrollMainActivity, true)
                        (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_chacked)
                    } else {
                        Preferences.setKeyVolumeToMax(this@BradabexScrollMainActivity, false)
                        (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_unchacked)
                    }
                }
                // Either skips the password and flips straight to the screen in screenIdText, or
                // shows the parental-control popup and flips only after onTechLoginValid. Both
                // paths also show systemInfoView once the new screen flips in.
                ActionType.OPEN_TECH_LOGIN -> {
                    popupParental?.dismiss()
                    // The skip applies when the stored rid contains a fixed literal prefix
                    // followed by the Wi-Fi MAC with its colons removed. A null rid makes the !!
                    // throw.
                    if (Preferences.getKeyRid(this@BradabexScrollMainActivity)?.contains("bradabex" + Preferences.getKeyWifiMac(this@BradabexScrollMainActivity)?.replace(":", ""))!!) {
                        Log.d("popup", "!!isSupervisor")
                        popupParental?.dismiss()
                        popupParental = null
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        //Find the currently focused view, so we can grab the correct window token from it.
                        var view = currentFocus
                        //If no view currently has focus, create a new one, just so we can grab a window token from it
                        if (view == null) {
                            view = View(this@BradabexScrollMainActivity)
                        }
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                        // The scroll position saved for the current screen is |clickedPosition −
                        // 3|. A click at 503 saves 500, and a click at 1 saves 2.
                        val pos = Math.abs((findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(v) - 3))
                        history.add(pos)
                        animateScrollGone(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animator: Animator) {

                            }

                            // Loads the new screen's tiles once the menu is edge-on, then rotates
                            // it back into view. updateMenuList receives isBack false, so it
                            // scrolls to the screen's start tile.
                            override fun onAnimationEnd(animator: Animator) {
                                animateScrollShow(true)
                                findViewById<BradabexSystemInfoView>(R.id.systemInfoView).visibility = View.VISIBLE
                                ScreensManager.screens?.get(Integer.parseInt(screenIdText))?.let { updateMenuList(false, it, Integer.parseInt(screenIdText)) }
                                Log.d("MyLog", "end")
                            }

                            override fun onAnimationCancel(animator: Animator) {
                                flipping = false
                                Log.d("MyLog", "cancled")
                            }

                            // Saves the scroll position against the current top entry before
                            // pushing the new screen with a null position. goBackOneScreen later
                            // reads that saved value to scroll back. A playing background video is
                            // paused for the flip.
                            override fun onAnimationStart(animator: Animator) {
                                val pos = Math.abs((findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(v) - 3))
                                ScreensManager.screenHistory?.value?.putValueToTop(pos)
                                history.add(pos)
                                ScreensManager.addScreenToHistory(Integer.parseInt(screenIdText), null)
                                flipping = true
                                findViewById<RecyclerView>(R.id.circle_recicler_view).setLayerType(View.LAYER_TYPE_HARDWARE, null)
                                if (findViewById<PlayerView>(R.id.player_view) != null) {
                                    if (findViewById<PlayerView>(R.id.player_view).player != null) {
                                        findViewById<PlayerView>(R.id.player_view).player?.playWhenReady = false
                                    }
                                }
                            }
                        }, isUp)

                    } else {
                        // The popup is attached to rel0layout. It is kept in popupParental so that
                        // BACK and the arrow keys can dismiss it and the centre key leaves it
                        // alone.
                        val parentalControlPopup = ParentalControlPopup.show(this@BradabexScrollMainActivity, findViewById<RelativeLayout>(R.id.rel0layout), ViewGroup.LayoutParams.WRAP_CONTENT)
                        Log.d("popup", "start")
                        val dismiss = { parentalControlPopup.dismiss() }
                        parentalControlPopup.techLoginListener = object : BradabexParentalControlPopupView.TechLoginListener {
                            fun onTextUpdate(message: String) {
                                Toast.makeText(this@BradabexScrollMainActivity, message, Toast.LENGTH_LONG).show()
                            }

                            fun onBackClick(views: MutableList<View>) {
                            }

                            fun onClick() {
                                findViewById<RelativeLayout>(R.id.rel0layout).setOnClickListener(null)
                            }


                            fun onNextClick(views: MutableList<View>) {
                            }

                            // Runs when the popup reports a valid login. It then records the
                            // position and flips to the target screen in the same way as the
                            // direct path.
                            override fun onTechLoginValid(isSupervisor: Boolean, techLogginString: String) {
                                Log.d("popup", "onSuccess")
                                popupParental?.dismiss()
                                val pos = Math.abs((findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(v) - 3))
                                ScreensManager.screenHistory?.value?.putValueToTop(pos)
                                history.add(pos)
                                animateScrollGone(object : Animator.AnimatorListener {
                                    override fun onAnimationRepeat(animator: Animator) {
                                    }

                                    override fun onAnimationEnd(animator: Animator) {
                                        animateScrollShow(true)
                                        findViewById<BradabexSystemInfoView>(R.id.systemInfoView).visibility = View.VISIBLE
                                        ScreensManager.screens?.get(Integer.parseInt(screenIdText))?.let { updateMenuList(false, it, Integer.parseInt(screenIdText)) }
                                        Log.d("MyLog", "end")
                                    }

                                    override fun onAnimationCancel(animator: Animator) {
                                        flipping = false
                                        Log.d("MyLog", "cancled")
                                    }

                                    override fun onAnimationStart(animator: Animator) {
                                        val pos = Math.abs((findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(v) - 3))
                                        ScreensManager.screenHistory?.value?.putValueToTop(pos)
                                        history.add(pos)
                                        ScreensManager.addScreenToHistory(Integer.parseInt(screenIdText), null)
                                        flipping = true
                                        findViewById<RecyclerView>(R.id.circle_recicler_view).setLayerType(View.LAYER_TYPE_HARDWARE, null)
                                        if (findViewById<PlayerView>(R.id.player_view) != null) {
                                            if (findViewById<PlayerView>(R.id.player_view).player != null) {
                                                findViewById<PlayerView>(R.id.player_view).player?.playWhenReady = false
                                            }
                                        }
                                    }
                                }, isUp)
                            }
                        }
                        popupParental = parentalControlPopup
                    }
                }
                // Starts the registration activity without waiting for a result.
                ActionType.REGISTRATION -> {
                    startActivity(Intent(this, BradabexRegistrationToBackendActivity::class.java))
                }
                // Opens the system settings screen through its action string. The request code 0
                // result is not handled in this class.
                ActionType.OPEN_DEVICE_SETTINGS -> {
                    startActivityForResult(Intent("android.settings.SETTINGS"), 0)
                }
                // If the accessibility service is off and the preference is false, a dialog
                // explains how to enable it. OK sets the preference, checks the box and opens
                // settings. Cancel clears the preference and unchecks the box. In every other case
                // a press only toggles the preference and the checkbox icon.
                ActionType.SET_BRADABEX_AS_DEFOULT -> {

                    if (!Bradabex.isAccessibilityServiceEnabled(this@BradabexScrollMainActivity, BradabexAccessibilityService::class.java) && !Preferences.getAccessibilityEnabled(this@BradabexScrollMainActivity)) {
                        val builder = AlertDialog.Builder(this@BradabexScrollMainActivity, R.style.AlertDialogCustom1)
                        builder.setCancelable(false)
                        builder.setIcon(R.drawable.ic_accessibility)
                        builder.setTitle("Start Accessibility Service?")
                        builder.setMessage("Please go to Settings > Device Preferences > Accessibility and enable Bradabex Hospitality Launcher for easy navigation and full functionality")
                        //if user select "Yes", just send him to the screen to turn on Accessibility Service
                        builder.setPositiveButton("OK", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                di.dismiss()
                                Preferences.setAccessibilityEnabled(this@BradabexScrollMainActivity, true)
                                (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_chacked)
                                val intent = Intent("android.settings.SETTINGS")
                                startActivity(intent)
                            }
                        })
                        //if user select "No", just cancel this dialog and continue with app
                        builder.setNegativeButton("CANCLE", object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, i: Int) {
                                di.dismiss()
                                Preferences.setAccessibilityEnabled(this@BradabexScrollMainActivity, false)
                                (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(
                                        R.drawable.ic_circle_checkbox_unchacked
                                )
                            }
                        })
                        // Showing the dialog can throw, for example while the window is not
                        // attached. The error is logged and the preference stays unchanged.
                        try {
                            builder.show()
                        } catch (e: Exception) {
                            Log.e("MYEXCEPTIONS", "BradabexHomeActivity.showAlertDialog: " + e.message)
                        }

                    } else {
                        if (Preferences.getAccessibilityEnabled(this@BradabexScrollMainActivity)) {
                            Preferences.setAccessibilityEnabled(this@BradabexScrollMainActivity, false)
                            (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(
                                    R.drawable.ic_circle_checkbox_unchacked
                            )
                        } else {
                            Preferences.setAccessibilityEnabled(this@BradabexScrollMainActivity, true)
                            (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_chacked)
                        }
                    }
                }
                ActionType.START_EXTERNAL_APP -> {
                    Log.d("myLog", "tile?.action?.actionParam?.getLocalizedText(this) " + tile?.action?.actionParam?.getLocalizedText(this))
                    // The first hard-coded package is started through an explicit launcher
                    // component on the application context. Other packages go through
                    // Bradabex.launchApp with the action text as the package name.
                    if (tile?.action?.actionParam?.getLocalizedText(this)?.contains("com.cellcom.cellcom_tv")!!) {
                        val intent = Intent(Intent.ACTION_MAIN)
                        intent.setClassName("com.cellcom.cellcom_tv", "com.onoapps.cellcomtv.activities.NonLeanbackLauncherActivity")
                        applicationContext.startActivity(intent)
                    } else if (tile?.action?.actionParam?.getLocalizedText(this)?.contains("com.netflix.ninja")!!) {
                        // With reminders on, the welcome dialog comes first and the app only
                        // launches from its OK button, so dismissing the dialog any other way
                        // launches nothing. The reminder is started once, the first time the
                        // need-reminder preference is switched on.
                        if (Preferences.getUseRemainder(this@BradabexScrollMainActivity)) {
                            AlertDialog.Builder(this, R.style.AlertDialogCustom1)
                                    .setMessage(DataManager.netflixReminder.value?.netflixMessage?.welcomeMessage?.language?.getLocalizedText(this))
                                    .setTitle(DataManager.netflixReminder.value?.netflixMessage?.welcomeMessage?.title)
                                    .setPositiveButton(this@BradabexScrollMainActivity.resources.getString(R.string.ok), object : DialogInterface.OnClickListener {
                                        override fun onClick(di: DialogInterface, i: Int) {
                                            if (!Preferences.getIsNeedNetflixReminder(this@BradabexScrollMainActivity)) {
                                                Preferences.setIsNeedNetflixReminder(this@BradabexScrollMainActivity, true)
                                                TViiiiApplication.INSTANCE().startNetflixReminder()
                                            }
                                            di.dismiss()
                                            Bradabex.launchApp(this@BradabexScrollMainActivity, "com.netflix.ninja")

                                        }
                                    })
                                    .show()
                        } else {
                            Bradabex.launchApp(this@BradabexScrollMainActivity, "com.netflix.ninja")
                        }
                    } else {
                        Log.d("LaunchApppp", "package = " + tile.action.actionParam.getLocalizedText(this))
                        // Any other package name in the localized actionParam is launched through
                        // the launchApp helper.
                        Bradabex.launchApp(this, tile.action.actionParam.getLocalizedText(this))
                    }
                }
                ActionType.CLEAR_HIST_POP_UP -> {
                }
                // Calls updateLanguageAndRefreshUI with the action text whenever the current
                // locale language is non-empty, whether or not it differs from the requested one.
                // A null action makes the !! throw.
                ActionType.CHANGE_LANGUAGE -> {
                    val languageCode = action
                    var currentLang = resources.configuration.locale.language

                    if (!StringUtilities.isNullOrEmpty(currentLang) && currentLang != languageCode) {
                        MultilangUtils.updateLanguageAndRefreshUI(this, languageCode!!)
                    } else if (!StringUtilities.isNullOrEmpty(currentLang)) {
                        MultilangUtils.updateLanguageAndRefreshUI(this, languageCode!!)
                    }
                }
                // Unlike the tile_container fragments, this one goes into
                // tile_fullscreen_container and onto the back stack under "web". Its url argument
                // is the localized actionParam.
                ActionType.START_WEB_TILE -> {
                    cleanActivityForDysplay()
                    val fragments = supportFragmentManager.fragments
                    if (fragments.last() is BaseTileFragment) {
                    } else {
                        findViewById<TextView>(R.id.backicon).setFocusable(false)
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.replace(findViewById<FrameLayout>(R.id.tile_fullscreen_container).id, FullscreenWebViewTileFragment().apply {
                            arguments = Bundle().apply { putString("url", tile?.action?.actionParam?.getLocalizedText(this@BradabexScrollMainActivity)) }
                        }).addToBackStack("web").commit()
                    }
                    findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
                }
                // Uses the same full-screen container and back-stack name as the web tile, without
                // arguments.
                ActionType.START_WEB_TV_TILE -> {
                    cleanActivityForDysplay()
                    val fragments = supportFragmentManager.fragments
                    if (fragments.last() is BaseTileFragment) {
                    } else {
                        findViewById<TextView>(R.id.backicon).setFocusable(false)
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.replace(findViewById<FrameLayout>(R.id.tile_fullscreen_container).id, WebTvTileFragment()).addToBackStack("web").commit()
                    }
                    findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
                }
                ActionType.CONNECT_TO_LG -> {
                    cleanActivityForDysplay()
                    val fragments = supportFragmentManager.fragments
                    if (fragments.last() is BaseTileFragment) {
                    } else {
                        findViewById<TextView>(R.id.backicon).setFocusable(false)
                        val transaction = supportFragmentManager.beginTransaction()
                        val lgConnectTileFragment = LgConnectTileFragment().apply {
                            // The connect fragment's click callback closes it through goBack, so
                            // it is removed like a back press.
                            setOnClick {
                                goBack()
                            }
                        }
                        transaction.replace(findViewById<FrameLayout>(R.id.tile_container).id, lgConnectTileFragment).commit()
                        handler?.postDelayed(object : Runnable {
                            override fun run() {
                                findViewById<TextView>(R.id.backicon).setFocusable(true)
                            }
                        }, 1000)
                    }
                    findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
                }
                // Opens the messages fragment in tile_container. goBack recognises this fragment
                // type and restores the home helper and news when it closes.
                ActionType.DISPLAY_MESSAGES -> {
                    cleanActivityForDysplay()
                    val fragments = supportFragmentManager.fragments
                    if (fragments.last() is BaseTileFragment) {
                    } else {
                        findViewById<TextView>(R.id.backicon).setFocusable(false)
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.replace(findViewById<FrameLayout>(R.id.tile_container).id, MessagesTileFragment()).commit()
                        handler?.postDelayed(object : Runnable {
                            override fun run() {
                                findViewById<TextView>(R.id.backicon).setFocusable(true)
                            }
                        }, 1000)
                    }
                    findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
                }
                // Follows the same fragment pattern but leaves backicon's visibility unchanged.
                ActionType.MORE_LENGUAGES -> {
                    cleanActivityForDysplay()
                    val fragments = supportFragmentManager.fragments
                    if (fragments.last() is BaseTileFragment) {
                    } else {
                        findViewById<TextView>(R.id.backicon).setFocusable(false)
                        val transaction = supportFragmentManager.beginTransaction()
                        transaction.replace(findViewById<FrameLayout>(R.id.tile_container).id, MoreLanguagesTileTileFragment()).commit()
                        handler?.postDelayed(object : Runnable {
                            override fun run() {
                                findViewById<TextView>(R.id.backicon).setFocusable(true)
                            }
                        }, 1000)
                    }
                }
                // Opens the store page for this app's own package. The web address is used when no
                // app handles the market scheme and ActivityNotFoundException is thrown.
                ActionType.GO_TO_PLAY_MARKET -> {
                    val appPackageName = packageName // getPackageName() from Context or Activity object
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                    }
                }
                // Any menu tile that is open is closed first. For the movie actions, background
                // updates are cancelled so the centred tile cannot restart a background video. The
                // template background is then applied, and the background player is released 900
                // ms later.
                ActionType.PDF, ActionType.PLAY_MOVIE_REPEATEDLY, ActionType.PLAY_MOVIE, ActionType.PLAY_MOVIE_DIRECTLY,
                ActionType.DISPLAY_TILE, ActionType.PLAY_MOVIE_CLOSE, ActionType.TBD -> {
                    Log.d("actionType", tile?.action?.actionType.toString())
                    if (tileFromMenuItem != null) {
                        findViewById<RelativeLayout>(R.id.rel0layout).removeView(tileFromMenuItem)
                        tileFromMenuItem = null
                    }
                    when (tile?.action?.actionType) {
                        ActionType.PLAY_MOVIE_REPEATEDLY, ActionType.PLAY_MOVIE, ActionType.PLAY_MOVIE_DIRECTLY,
                        ActionType.PLAY_MOVIE_CLOSE -> {
                            (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).removeCallbacks()
                            // Cancels both sources of background updates: the layout manager's own
                            // callbacks and the copy posted on handler.
                            handler?.removeCallbacks(beckgroundChangerRunnable)

                            val extantion = FileSystemUtilites.getFileExtention(DataManager.config.value!!.template.body.backgroundImagePath)
                            // A template whose background is not a video gets its colour or image
                            // back. A video template gets the default logo image instead, because
                            // its player is about to be released.
                            if (!isVideoExtantion(extantion)) {
                                iconWithTextBackgroundChanger(DataManager.config.value!!.template.body).run()
                                handler?.postDelayed(object : Runnable {
                                    override fun run() {
                                        exoPlayer?.release()
                                        setIsRelesed(true)
                                        findViewById<PlayerView>(R.id.player_view).visibility = View.INVISIBLE
                                        findViewById<ImageView>(R.id.relback).visibility = View.VISIBLE
                                    }
                                }, 900L)
                            } else {
                                val localBackgroundDrawable = resources.getDrawable(R.drawable.viggologo)
                                loadImageIntoBackground(localBackgroundDrawable)
                                // After 900 ms the background player is released and marked so,
                                // and the image view replaces the player view.
                                handler?.postDelayed(object : Runnable {
                                    override fun run() {
                                        exoPlayer?.release()
                                        setIsRelesed(true)
                                        findViewById<PlayerView>(R.id.player_view).visibility = View.INVISIBLE
                                        findViewById<ImageView>(R.id.relback).visibility = View.VISIBLE
                                    }
                                }, 900L)
                            }
                        }
                        else -> {
                        }
                    }

                    doAsyncResult {
                    }
                }
                // Opens the localized URL in the full-screen web fragment. The shared "web"
                // back-stack name lets it be handled like the web tile.
                ActionType.OPEN_URL -> {
                    cleanActivityForDysplay()
                    val bundle = Bundle()
                    val url = tile?.action?.actionParam?.getLocalizedText(this)
                    bundle.putString("url", url)
                    val fragments = supportFragmentManager.fragments
                    if (fragments.last() is BaseTileFragment) {
                    } else {
                        findViewById<TextView>(R.id.backicon).setFocusable(false)
                        val transaction = supportFragmentManager.beginTransaction()
                        val fullscreenWebViewTileFragment = FullscreenWebViewTileFragment().apply {
                            arguments = bundle
                        }
                        transaction.replace(findViewById<FrameLayout>(R.id.tile_fullscreen_container).id, fullscreenWebViewTileFragment).addToBackStack("web").commit()
                    }
                    findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
                }
                // Flips to the screen in screenIdText. The start callback saves the current
                // position and pushes the new screen, and the end callback loads the new tiles and
                // flips back into view.
                ActionType.DISPLAY_SCREEN -> {
                    var animationCompleted = false
                    animateScrollGone(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animator: Animator) {

                        }

                        override fun onAnimationEnd(animator: Animator) {
                            animateScrollShow(true)
                            animationCompleted = true
                            ScreensManager.screens?.get(Integer.parseInt(screenIdText))?.let {
                                updateMenuList(false, it, Integer.parseInt(screenIdText))
                            }
                        }

                        override fun onAnimationCancel(animator: Animator) {
                            flipping = false
                            Log.d("MyLog", "cancled")
                        }

                        // Runs before any frame of the flip, so screenHistory already names the
                        // new screen by the time the observer in onCreate updates the helper and
                        // indicators.
                        override fun onAnimationStart(animator: Animator) {
                            val pos = Math.abs((findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(v) - 3))
                            ScreensManager.screenHistory?.value?.putValueToTop(pos)
                            history.add(pos)
                            ScreensManager.addScreenToHistory(Integer.parseInt(screenIdText), null)
                            flipping = true
                            findViewById<RecyclerView>(R.id.circle_recicler_view).setLayerType(View.LAYER_TYPE_HARDWARE, null)
                            if (findViewById<PlayerView>(R.id.player_view) != null) {
                                if (findViewById<PlayerView>(R.id.player_view).player != null) {
                                    findViewById<PlayerView>(R.id.player_view).player?.playWhenReady = false
                                }
                            }
                        }
                    }, isUp)
                }
                else -> {
                    // Every action type without its own branch is passed to the application's tile
                    // activator.
                    app?.tileActivator?.activateTile(this, tile)
                }
            }
        }
    }


    /**
     * Reads the focused page element's class only for logging, then always calls
     * closeFoodOrderMenu.
     */
    fun onFoodOrderBackPressed(webView: WebView) {
        Log.e("NDKJDNK", "LKSL ")
        webView.evaluateJavascript("document.activeElement.className",
                { s ->
                    Log.e("lkddddddd", s.toString())
                    closeFoodOrderMenu(webView)
                })

    }


    /**
     * Counts the elements with class "content-overlay". When the count is exactly 1, it hides the
     * focused element by setting its display style to none. A count of 0 or 2 changes nothing, and
     * a result that is not a number makes toInt throw inside the callback.
     */
    fun closeFoodOrderMenu(webView: WebView) {
        webView.evaluateJavascript("document.getElementsByClassName(\"content-overlay\").length",
                { s ->
                    Log.e("lkddddddd", s!!.toInt().toString())
                    if(s.toInt() == 1)
                        webView.evaluateJavascript(
                                "document.activeElement.style.display = \'none\'",
                                {
                                    Log.e("NDKJDNK2", "LKSL ")

                                })
                })


    }




    /**
     * Sets the direction, runs AnimateScrollShowRunnable synchronously, and 200 ms later slides
     * the ll view by ll_scroll_translate × multipler over 300 ms. The slide starts at the top of
     * lineup_selection's item at adapter position 3, or 0 when that item is not laid out.
     */
    fun animateScrollShow(isUp: Boolean) {

        multipler = if (isUp) 1 else -1
        AnimateScrollShowRunnable(this).run()
        Handler().postDelayed(
                {
                    val llView = findViewById<LinearLayout>(R.id.ll)
                    val position = findViewById<RecyclerView>(R.id.lineup_selection)
                            .findViewHolderForAdapterPosition(3)?.itemView?.top ?: 0

                    val llScrollAnim = PropertyValuesHolder.ofFloat(
                            View.TRANSLATION_Y,
                            position.toFloat(),
                            position.toFloat() + llView.context.resources.getDimension(R.dimen.ll_scroll_translate) * multipler
                    )
                    ObjectAnimator.ofPropertyValuesHolder(llView, llScrollAnim).apply {
                        duration = 300
                        interpolator = DecelerateInterpolator()
                    }.start()
                }, 200
        )
    }



    /**
     * Only acts when history holds more than one screen, so on the first screen nothing changes.
     * The start callback removes the top entry. The end callback loads the tiles of the screen now
     * on top with isBack true, so updateMenuList scrolls to the position saved when that screen
     * was left.
     */
    private fun goBackOneScreen() {
        var animationCompleted = false
        findViewById<BradabexSystemInfoView>(R.id.systemInfoView).visibility = View.GONE

        Log.d("MYLOG", "savedPosition = " + savedPosition)


        ScreensManager.screenHistory?.value?.let { sh ->

            for (q in sh.getMap())
                Log.d("Screens", " sh.map = " + q.first + " " + q.second)

            if (sh.size() > 1) {

                // Flip the current menu out, then load the previous screen from history and flip it back in
                animateScrollGone(object :Animator.AnimatorListener{
                    override fun onAnimationRepeat(animator: Animator) {

                    }

                    // After one entry is removed there is still at least one left, because more
                    // than one existed, so the !! below has an entry to read.
                    override fun onAnimationEnd(animator: Animator) {
                        animationCompleted = true
                        ScreensManager.screenHistory?.value?.let { sh ->
                            ScreensManager.screens?.let { sc ->
                                sc.get(sh.pop()?.first!!)?.let { tiles ->
                                    updateMenuList(true, tiles, sh.pop()!!.first)
                                }
                            }
                        }
                        animateScrollShow(false)
                    }

                    override fun onAnimationCancel(animator: Animator) {
                        flipping = false
                        Log.d("MyLog", "cancled" )
                    }

                    override fun onAnimationStart(animator: Animator) {
                        flipping = true
                        // The top entry is removed when the animation starts, before the new list
                        // is loaded. The history observer therefore updates the helper views while
                        // the menu is still turning away.
                        ScreensManager.removeTopScreenfromHistory()
                        if (findViewById<PlayerView>(R.id.player_view) != null && findViewById<PlayerView>(R.id.player_view).player != null) findViewById<PlayerView>(R.id.player_view).player?.playWhenReady = false

                    }
                }, isUp)
            }
        }

    }


    override fun onLowMemory() {
        super.onLowMemory()
        Log.d(TAG, "onLowMemory")
    }

    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause")
        deactivateDynamicObjects()
        // A video tile is stopped and removed on pause, so resuming shows the menu instead of a
        // stale video.
        if (tileFromMenuItem != null && tileFromMenuItem is BradabexTileViewWithVideoView) {
            (tileFromMenuItem as BradabexTileViewWithVideoView).deactivate()
            findViewById<RelativeLayout>(R.id.rel0layout)
                    .removeView(tileFromMenuItem)
            tileFromMenuItem = null
        }
        // onResume registers these receivers only when no tile is open, so unregistering can throw
        // IllegalArgumentException. The catch keeps the rest of onPause running.
        try {
            this.unregisterReceiver(weatherUIUpdateReceiver)
            unregisterReceiver(showDialogReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    override fun onResume() {
        super.onResume()
        Log.d(TAG, " onResume")
        try {

            // Home views, widgets and receivers are restored only when no menu tile or tile
            // fragment is open. A top history entry of screen 0 shows the menu helper and news,
            // and any other screen shows the down indicator.
            if(tileFromMenuItem == null){
                supportFragmentManager.fragments.let { frags ->
                    if (frags.last() !is BaseTileFragment){
                        findViewById<ConstraintLayout>(R.id.buttomBar).visibility = View.VISIBLE
                        if (ScreensManager.screenHistory.value?.pop()?.first == 0 ) {
                            findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
                            if (displayNews ) findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE

                        }
                        else {
                            findViewById<View>(R.id.use_menu_halper).visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.VISIBLE
                            if (displayNews ) findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.GONE
                        }
                        findViewById<ConstraintLayout>(R.id.tvIndecator).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.backicon).visibility = View.GONE
                        findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE

                        isBackground = false


                        activateDynamicObjects()
                        this.registerReceiver(weatherUIUpdateReceiver, IntentFilter(Settings.INTENT_UI_WEATHER_UPDATE))
                        this.registerReceiver(showDialogReceiver, IntentFilter(Settings.INTENT_SHOW_DIALOG))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // News is restarted from DataManager on every resume, even when displayNews is false or a
        // tile is open.
        val dataHolder = DataManager.news.value

        if (dataHolder != null) {
            findViewById<BradabexNewsView>(R.id.main_activity_news).deactivate()
            findViewById<BradabexNewsView>(R.id.main_activity_news).activate(dataHolder)
        }
        // Recomputing the background 10 ms after resume builds a new player if onStop released the
        // old one while a video background was active.
        handler?.postDelayed(beckgroundChangerRunnable, 10)
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop")
        if (backgroungChanger != null && handler != null) handler!!.removeCallbacks(backgroungChanger as Runnable)
        handler?.removeCallbacks(beckgroundChangerRunnable)
        // Releases the background player and clears isBackground, so the next background pass
        // starts a new video instead of assuming one is still playing.
        if (exoPlayer != null) {
            exoPlayer!!.release()
            isBackground = false
            setIsRelesed(true)
        }
        // Like onPause, this deactivates and removes a video tile. Both calls are needed because
        // onStop can follow without the tile having been removed earlier.
        if (tileFromMenuItem != null && tileFromMenuItem is BradabexTileViewWithVideoView) {
            (tileFromMenuItem as BradabexTileViewWithVideoView).deactivate()
            findViewById<RelativeLayout>(R.id.rel0layout)
                    .removeView(tileFromMenuItem)
            tileFromMenuItem = null
        }

    }




    /**
     * Only keys that dispatchKeyEvent passes to super arrive here. While a tile fragment is on
     * top, only BACK acts, by calling goBack, and every key returns false. Otherwise keys either
     * act inside tileFromMenuItem or move the home menu.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        Log.d(TAG, "onKeyDown(int keyCode, KeyEvent event) keyCode=$keyCode event= $event")

        // Like dispatchKeyEvent, this assumes at least one fragment is attached, because last()
        // throws on an empty list.
        val fr = supportFragmentManager.fragments.last()

        if (fr is BaseTileFragment) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    goBack()
                }
            }
            return false
        }

        when (keyCode) {
            // Finishes the activity if a HOME key event reaches it.
            KeyEvent.KEYCODE_HOME -> {
                finish()
            }
            KeyEvent.KEYCODE_BACK -> {
                Log.d("backiconBack", "onKeyDown -> KEYCODE_BACK")

                // With a menu tile open, BACK first lets the tile handle itself. The detailed
                // forecast returns to its summary, and the web tile closes an order overlay when
                // the voucher view has focus. The messages tile keeps BACK while the order view
                // has focus, and an open popup is dismissed. Only after that does goBack run,
                // except for web-browser tiles, which stay open.
                if (tileFromMenuItem != null) {

                    if (tileFromMenuItem is BradabexTileForecast) {
                        val fr = supportFragmentManager.fragments.last()
                        if (fr is DetaledWeatherFragment) {
                            (tileFromMenuItem as BradabexTileForecast).backReplace()
                            return false
                        }
                    }
                    // This branch does not return, so the popup and web-tile checks below still
                    // run after the overlay is closed.
                    if (tileFromMenuItem is BradabexTileViewWithWebBrowser) {
                        if (currentFocus != null && currentFocus!!.id == R.id.voucherWebBrowserView) {
                            (tileFromMenuItem as BradabexTileViewWithWebBrowser).webView?.let {
                                closeFoodOrderMenu(
                                    it
                                )
                            }
                        }
                    }
                    if (tileFromMenuItem is BradabexMessagesTileView) {
                        if (currentFocus != null && currentFocus!!.id == R.id.oderFoodLinearLayout) {
                            return true
                        }
                    }
                    if (popupParental != null) {
                        popupParental?.dismiss()
                        popupParental = null
                        return true
                    }

                    // Web-browser tile views stay open on BACK here. For non-IFRAME web tiles,
                    // dispatchKeyEvent has already turned BACK into a backicon click.
                    if (tileFromMenuItem !is BradabexTileViewWithWebBrowser) {
                        goBack()
                        findViewById<ImageView>(R.id.halp_arrow_down).apply { alpha = 0.2f }
                        findViewById<ConstraintLayout>(R.id.tvIndecatorDown).apply { isPressed = true }
                        return true
                    } else {
                        return true
                    }
                } else {
                    // With no tile open, BACK dismisses the parental popup if one is shown, and
                    // otherwise goes back one screen with the down indicator shown as pressed.
                    if (popupParental != null) {
                        popupParental?.dismiss()
                        popupParental = null
                        return true
                    } else {
                        goBack()
                        findViewById<ImageView>(R.id.halp_arrow_down).apply { alpha = 0.2f }
                        findViewById<ConstraintLayout>(R.id.tvIndecatorDown).apply { isPressed = true }
                        return true
                    }
                }
            }

            // Inside a tile, DOWN moves focus to the focused child's nextFocusDownId. The messages
            // tile gets the key directly, and the more-language tile returns false so the
            // platform's default focus search runs. On the home menu, DOWN works like BACK.
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (tileFromMenuItem != null) {
                    if (tileFromMenuItem is BradabexMessagesTileView) {
                        (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event!!)
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        if (tileFromMenuItem is BradabexTileViewMoreLanguage) {
                            return false
                        }
                        // findViewById returns null when nextFocusDownId is unset, so focus stays
                        // where it is.
                        tileFromMenuItem?.findFocus()?.apply {
                            this@BradabexScrollMainActivity.findViewById<View>(this.nextFocusDownId)?.requestFocus()
                        }
                    }
                } else {
                    if (popupParental != null) {
                        popupParental?.dismiss()
                        popupParental = null
                        return true
                    } else {
                        goBack()
                        findViewById<ImageView>(R.id.halp_arrow_down).apply { alpha = 0.2f }
                        findViewById<ConstraintLayout>(R.id.tvIndecatorDown).apply { isPressed = true }
                        return true
                    }
                }
            }
            // On the home menu, UP and ENTER open the centred tile. Inside a tile, UP moves focus
            // to the focused child's nextFocusUpId, while ENTER only reaches the messages tile.
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER -> {
                if (tileFromMenuItem != null) {
                    if (tileFromMenuItem is BradabexMessagesTileView) {
                        (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event!!)
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (tileFromMenuItem is BradabexTileViewMoreLanguage) {
                            return false
                        }
                        tileFromMenuItem?.findFocus()?.apply {

                            this@BradabexScrollMainActivity.findViewById<View>(this.nextFocusUpId)?.requestFocus()
                        }
                    }
                } else {
                    moveForward()
                    findViewById<ImageView>(R.id.halp_arrow_up).apply { alpha = 0.2f }
                    findViewById<ConstraintLayout>(R.id.tvIndecator).apply { isPressed = true }
                }
            }
            // RIGHT dismisses any popup first. Inside a tile it moves focus right, and when the
            // web voucher view has focus it hands focus to the web view. On the home menu it
            // presses the right button, which jumps 4 tiles forward.
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (popupParental != null) {
                    popupParental?.dismiss()
                    popupParental = null
                }
                if (tileFromMenuItem != null) {
                    if (tileFromMenuItem is BradabexMessagesTileView) {
                        (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event!!)
                    }
                    if (tileFromMenuItem is BradabexTileViewWithWebBrowser) {
                        if (currentFocus != null) {
                            if (currentFocus!!.id == R.id.voucherWebBrowserView && tileFromMenuItem is BradabexTileViewWithWebBrowser) {
                                (tileFromMenuItem as BradabexTileViewWithWebBrowser).webView?.requestFocus()
                                return true
                            }
                        }
                    }
                    tileFromMenuItem?.findFocus()?.apply {

                        this@BradabexScrollMainActivity.findViewById<View>(this.nextFocusRightId)?.requestFocus()
                    }
                    // For the forecast tile every path returns true. Focus moves from backicon to
                    // the first detailed-day button only while the weather summary fragment is on
                    // top.
                    if (tileFromMenuItem is BradabexTileForecast) {
                        if (currentFocus != null) {
                            if (currentFocus!!.id == findViewById<TextView>(R.id.backicon).id) {
                                val fr = supportFragmentManager.fragments.last()
                                if (fr is WeatherTileFragment) {

                                    if (tileFromMenuItem != null) {

                                        val tile: TextView? = (tileFromMenuItem as View).findViewById(R.id.weather_tile_button_detaled_day1)

                                        if (tile != null) {
                                            tile.requestFocus()
                                            return true
                                        } else {

                                            return true
                                        }
                                    }

                                    return true
                                } else {

                                    return true
                                }
                            } else {

                                return true
                            }
                        } else {

                            return true
                        }
                    }
                } else {
                    findViewById<ConstraintLayout>(R.id.right).apply { isPressed = true }
                    findViewById<ImageView>(R.id.halp_arrow_right).apply { alpha = 0.2f }
                    findViewById<ConstraintLayout>(R.id.right).performClick()
                }
            }
            // LEFT also dismisses any popup. Inside a tile it moves to nextFocusLeftId, or to
            // backicon when no such view exists, and the messages tile consumes it. On the home
            // menu it presses the left button, which jumps 4 tiles back.
            KeyEvent.KEYCODE_DPAD_LEFT -> {

                if (popupParental != null) {
                    popupParental?.dismiss()
                    popupParental = null
                }
                if (tileFromMenuItem != null) {
                    if (tileFromMenuItem is BradabexMessagesTileView) {
                        (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event!!)
                        return true
                    } else {
                        tileFromMenuItem?.findFocus()?.apply {

                            if (this@BradabexScrollMainActivity.findViewById<View>(this.nextFocusLeftId) == null) {
                                this@BradabexScrollMainActivity.findViewById<TextView>(R.id.backicon)?.requestFocus()
                            } else {
                                this@BradabexScrollMainActivity.findViewById<View>(this.nextFocusLeftId)?.requestFocus()
                            }
                        }
                    }
                    // In the detailed forecast, LEFT always ends on backicon, overriding the focus
                    // move just made above.
                    if (tileFromMenuItem is BradabexTileForecast) {
                        val fr = supportFragmentManager.fragments.last()
                        if (fr is DetaledWeatherFragment) {
                            findViewById<TextView>(R.id.backicon)?.requestFocus()
                            return true
                        }
                    }
                } else {
                    findViewById<ConstraintLayout>(R.id.left).apply { isPressed = true }
                    findViewById<ImageView>(R.id.halp_arrow_left).apply { alpha = 0.2f }
                    if (tileFromMenuItem != null) {
                        goBack()
                    }
                    findViewById<ConstraintLayout>(R.id.left).performClick()
                }
            }
            KeyEvent.KEYCODE_PAGE_UP, KeyEvent.KEYCODE_PAGE_DOWN,
            KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                // Channel keys open the TV tile, or an IPTV preview tile, if one is configured
                val tilehotopentv = (DataManager.config.value as Config?)?.tiles?.values?.firstOrNull { it.tileType == 6 }
                    ?: (DataManager.config.value as Config?)?.tiles?.values?.firstOrNull { it.action.actionType == Action.ActionType.OTT_SERVICE_PROVIDER }

                // Both lookups first take a tile with tileType 6, so when one exists tilehotopentv
                // is never null and the HotOpenTvActivity branch always wins. The IPTV branch can
                // only run when there is no such tile and no OTT_SERVICE_PROVIDER tile, which
                // leaves an IPTV_PREVIEW tile with empty additionalContent.
                val tileIPTV = (DataManager.config.value as Config?)?.tiles?.values?.firstOrNull { it.tileType == 6 }
                    ?: (DataManager.config.value as Config?)?.tiles?.values?.firstOrNull {
                        it.action.actionType == Action.ActionType.IPTV_PREVIEW && it.action.additionalContent.isNullOrEmpty()
                    }
                Log.d(TAG, "onKeyDown(int keyCode, KeyEvent event) keyCode=$tilehotopentv   $tileIPTV")
                if (tilehotopentv != null) {
                    val intent = Intent(this, HotOpenTvActivity::class.java)
                    startActivity(intent)
                } else if (tileIPTV != null) {
                    // This uses a new TileActivator bound to this activity, not the application's
                    // shared tileActivator.
                    TileActivator(this@BradabexScrollMainActivity).activateTile(this@BradabexScrollMainActivity, tileIPTV)
                } else {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                    builder.setMessage(R.string.no_channels_configured)
                        .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                    val dialog = builder.create()
                    dialog.show()
                }
            }
        }
        // Every key that reaches this point is reported as handled, including key codes with no
        // branch above.
        return true
    }

    // Key-up handling: logs the key event, resets the pressed state and arrow hint alpha
    // for the matching direction view, and passes every key on to the superclass.
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d(TAG, "onKeyUp(int keyCode, KeyEvent event) keyCode=$keyCode event= ${event?.keyCode}")
        return when (keyCode) {
            // Centre and ENTER are grouped with UP because the moveForward paths press the same up
            // indicator. dispatchKeyEvent also calls this with DPAD_UP and a null event after a
            // centre release.
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                findViewById<ConstraintLayout>(R.id.tvIndecator).isPressed = false
                findViewById<ImageView>(R.id.halp_arrow_up).alpha = 1f;
                super.onKeyUp(keyCode, event)
            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                findViewById<ConstraintLayout>(R.id.left).isPressed = false
                findViewById<ImageView>(R.id.halp_arrow_left).alpha = 1f;
                super.onKeyUp(keyCode, event)
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                findViewById<ConstraintLayout>(R.id.right).isPressed = false
                findViewById<ImageView>(R.id.halp_arrow_right).alpha = 1f;
                super.onKeyUp(keyCode, event)
            }

            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_BACK -> {
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).isPressed = false
                findViewById<ImageView>(R.id.halp_arrow_down).alpha = 1f;
                super.onKeyUp(keyCode, event)
            }

            else -> {
                super.onKeyUp(keyCode, event)
            }
        }
    }


    // Closes the open tile fragment or menu tile and restores the home screen views.
    fun goBack() {

        // A tile fragment on top is closed first, and the helper and news are restored for
        // messages and forecast fragments. A forecast fragment whose back() returns true handled
        // the press itself and stays open. Otherwise an open menu tile is removed and the
        // background player is resumed or hidden. With neither open, the menu flips back one
        // screen. Every path that does not return early clears isUp and dismisses the popup.
        Log.d("Back", "run " + supportFragmentManager.fragments.last())
        // fragments.last() requires at least one attached fragment, like the other key paths.
        if (supportFragmentManager.fragments.last() is BaseTileFragment) {
            if (supportFragmentManager.fragments.last() is MessagesTileFragment) {
                if (displayNews) findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
            } else if (supportFragmentManager.fragments.last() is ForecastTileTileFragment) {
                Log.d("Back", "is BradabexTileForecast")
                if (((supportFragmentManager.fragments.last()
                            as ForecastTileTileFragment)).back()){
                    return
                }

                if (displayNews) findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
            } else {
                findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.GONE
                findViewById<View>(R.id.use_menu_halper).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.VISIBLE
            }
            // Removed with a plain transaction, not a back-stack pop, so "web" entries added
            // earlier stay on the fragment back stack.
            supportFragmentManager.beginTransaction().remove(supportFragmentManager.fragments.last())
                .commit()
            findViewById<TextView>(R.id.backicon).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.buttomBar).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.tvIndecator).visibility = View.VISIBLE
            findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE

            // refresh the visible tiles
            val firstVisibleItemPosition =
                (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findFirstVisibleItemPosition()
            val lastVisibleItemPosition = (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findLastVisibleItemPosition()

            // Rebinding the visible range refreshes tiles whose state may have changed while the
            // fragment was open, such as the checkbox and unit icons.
            for (pos in firstVisibleItemPosition..lastVisibleItemPosition) {
                (findViewById<RecyclerView>(R.id.circle_recicler_view).adapter as SampleAdapter).apply {
                    notifyItemChanged(pos)
                }
            }

            handler?.postDelayed({
                (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).scrollHorizontallyBy(0, null, null)
            }, 100)
            return
        }
        // No menu change starts while a flip is running, so a second back press cannot stack
        // history changes.
        if (flipping) {
            return
        }
        // Closing a menu tile. The detailed forecast first returns to its summary. The helper and
        // down indicator then follow the tile: a null tile and tiles in the "Home" category show
        // the home helper, as does the actionParam matching MultilangString(-999998). Other tiles
        // show the down indicator.
        if (tileFromMenuItem != null) {
            if (tileFromMenuItem is BradabexTileForecast
                && supportFragmentManager.fragments.last() is DetaledWeatherFragment) {
                (tileFromMenuItem as BradabexTileForecast).backReplace()
                return
            }
            Log.d(
                "Back",
                "tileFromMenuItem != null " + (ScreensManager.screenHistory.value as MapStack<Int, Int>?)?.pop()?.first
            )
            (ScreensManager.screenHistory.value as MapStack<Int, Int>?)?.pop().let {
                if (it?.first == 0 && displayNews) {
                    findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                }
            }

            if (tileFromMenuItem!!.tile != null
                && tileFromMenuItem!!.tile?.action?.actionType == Action.ActionType.DISPLAY_MESSAGES
            ) {
                Log.d("Back", "Action.ActionType.DISPLAY_MESSAGES")
            }
            if (tileFromMenuItem!!.tile == null) {
                findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
            } else if (
                tileFromMenuItem!!.tile?.analytics?.category != "Home" && tileFromMenuItem!!.actionParam != MultilangString(-999998)
            ) {
                findViewById<View>(R.id.use_menu_halper).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.VISIBLE
            } else {
                findViewById<View>(R.id.use_menu_halper).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = View.GONE
                if (displayNews) {
                    findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = View.VISIBLE
                }
            }
            // The background is recomputed 10 ms later, after the tile view has been removed
            // below.
            handler?.postDelayed(beckgroundChangerRunnable, 10)
            findViewById<RelativeLayout>(R.id.rel0layout).removeView(tileFromMenuItem)
            if (tileFromMenuItem?.getTag() == "messages") {
                handler?.postDelayed({
                    (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).scrollHorizontallyBy(0, null, null)
                }, 100)
            }
            tileFromMenuItem = null
            findViewById<TextView>(R.id.backicon).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.buttomBar).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.tvIndecator).visibility = View.VISIBLE
            findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtguestname).visibility = View.VISIBLE
            // When the tile returned by findTileByPosition for 4 is not a movie action and has a
            // null actionParam, the background player is hidden and paused. Otherwise it is shown
            // and resumed.
            if ((findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findTileByPosition(
                    findViewById(R.id.circle_recicler_view), 4)?.action?.actionType != Action.ActionType.PLAY_MOVIE_REPEATEDLY
                && (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findTileByPosition(
                    findViewById(R.id.circle_recicler_view),
                    4
                )?.action?.actionType != Action.ActionType.PLAY_MOVIE_DIRECTLY
                && (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findTileByPosition(
                    findViewById(R.id.circle_recicler_view),
                    4
                )?.action?.actionType != Action.ActionType.PLAY_MOVIE
                && (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findTileByPosition(
                    findViewById(R.id.circle_recicler_view),
                    4
                )?.action?.actionParam == null
            ) {
                if (findViewById<PlayerView>(R.id.player_view) != null
                    && findViewById<PlayerView>(R.id.player_view).player != null
                ) {
                    findViewById<PlayerView>(R.id.player_view).visibility = View.GONE
                    findViewById<PlayerView>(R.id.player_view).player?.playWhenReady = false
                }
            } else {
                if (findViewById<PlayerView>(R.id.player_view) != null
                    && findViewById<PlayerView>(R.id.player_view).player != null
                ) {
                    findViewById<PlayerView>(R.id.player_view).visibility = View.VISIBLE
                    findViewById<PlayerView>(R.id.player_view).player?.playWhenReady = true
                }
            }
            isUp = false
            removePopup()
        } else {
            isUp = false
            removePopup()
            // isUp is false here, so goBackOneScreen flips the menu to -90 degrees, the opposite
            // direction to a forward move.
            goBackOneScreen()
        }
        isUp = false
        removePopup()
    }


    private fun moveForward() {
        Log.d(TAG, supportFragmentManager.fragments.last().toString())
        // Acts only when no flip is running, no menu tile is open and no tile fragment is on top.
        // Any exception from centerItemClicked, such as a missing centre view, is printed and the
        // key does nothing.
        if (!flipping && tileFromMenuItem == null) {
            if (supportFragmentManager.fragments.last() !is BaseTileFragment) {
                isUp = true
                try {
                    val layoutManager = findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager
                    centerItemClicked(layoutManager.centerView, isUp)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Safe to call repeatedly: the popup is dismissed and the reference cleared only when one
     * exists.
     */
    private fun removePopup() {
        if (popupParental != null) {
            popupParental?.dismiss();
            popupParental = null
        }
    }

    /**
     * Applies the same background rules as beckgroundChangerRunnable to a tile passed in directly,
     * without looking up the centred view. currentTile has a non-null type, so the let block
     * always runs.
     */
    fun setInitialBackground(currentTile: Tile) {
        currentTile?.let {
            val gfx = DataManager.config.value?.template?.body

            if (isActionTipePlayVideo(currentTile)) {
                backgroundIsVideo()
                Log.d(
                    TAG,
                    "gfx?.backgroundImagePath video = ${currentTile.action?.actionParam?.getLocalizedText(this)?.replace("/%basedir%/",
                        Preferences.getKeyBaseDir(this).toString())?.let { getUriFromFile(it) }}"
                )
                playExoplayer(currentTile.action?.actionParam?.getLocalizedText(this)?.replace("/%basedir%/",
                    Preferences.getKeyBaseDir(this).toString())?.let { getUriFromFile(it) }, findViewById<PlayerView>(R.id.player_view))
                isBackground = false
            } else {
                Log.d(TAG, "BackgroundChanger displayType == " + currentTile.displayType)

                if (it.displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT) {
                    Log.d(TAG, "BackgroundChanger displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT")

                    iconWithTextBackgroundChanger(gfx).run()
                } else {
                    Log.d(TAG, "BackgroundChanger displayType == NONONO BradabexTileView.DisplayType.ICON_WITH_TEXT")
                    // External app without its own image: use the app icon; on failure fall through to the image path
                    if (currentTile.action?.actionType === Action.ActionType.START_EXTERNAL_APP && currentTile.imagePath.getLocalizedText(
                            this
                        ) == ""
                        ) {
                        isBackground = false
                        backgroundIsImage()
                        try {
                            val applicationIcon: Drawable? =
                                currentTile.action?.actionParam?.getLocalizedText(this)?.let {
                                    packageManager?.getApplicationIcon(
                                        it
                                    )
                                }

                            applicationIcon?.let {
                                loadImageIntoBackground(it)
                            }
                            return

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // A null image path throws NullPointerException from File(null) and ends in
                    // the template background, as does any failure in the nested branches other
                    // than NumberFormatException.
                    try {
                        if (File(
                                currentTile?.imagePath?.getLocalizedText(this)?.replace(
                                    "/%basedir%/",
                                    Preferences.getKeyBaseDir(this).toString()
                                )
                            ).exists()
                        ) {
                            Log.d(
                                TAG,
                                "currentTile.imagePath = ${
                                    currentTile.imagePath?.getLocalizedText(
                                        this
                                    )?.replace(
                                        "/%basedir%/",
                                        Preferences.getKeyBaseDir(this).toString()
                                    )
                                }"
                            )

                            isBackground = false
                            backgroundIsImage()
                            loadImageIntoBackground(Uri.fromFile(File(currentTile.imagePath?.getLocalizedText(
                                this)?.replace("/%basedir%/", Preferences.getKeyBaseDir(this).toString() ))))

                        } else {
                            try {
                                Log.d(
                                    TAG,
                                    "currentTile.imagePath = ${
                                        currentTile.imagePath?.getLocalizedText(
                                            this
                                        )?.replace(
                                            "/%basedir%/",
                                            Preferences.getKeyBaseDir(this).toString()
                                        )
                                    }"
                                )
                                isBackground = false
                                backgroundIsImage()
                                loadImageIntoBackground(
                                    Integer.parseInt(
                                        currentTile.imagePath?.getLocalizedText(this)?.replace(
                                            "/%basedir%/",
                                            Preferences.getKeyBaseDir(this).toString()
                                        )
                                    )
                                )

                            } catch (e: NumberFormatException) {
                                Log.d(
                                    TAG,
                                    "currentTile.imagePath = ${"file:///android_asset/"}${
                                        currentTile.imagePath?.getLocalizedText(
                                            this
                                        )?.replace(
                                            "/%basedir%/",
                                            Preferences.getKeyBaseDir(this).toString()
                                        )
                                    }"
                                )

                                isBackground = false
                                backgroundIsImage()
                                loadImageIntoBackground(Uri.parse("file:///android_asset/${
                                    currentTile.imagePath?.getLocalizedText(this)?.replace(
                                        "/%basedir%/",
                                        Preferences.getKeyBaseDir(this).toString()
                                    )
                                }"))

                            }
                        }
                    } catch (e: Exception) {
                        iconWithTextBackgroundChanger(gfx).run()
                    }
                }
            }
        }
    }

    /**
     * Always builds a new player and attaches it to playerView, then starts the item only when uri
     * is non-null. The caller's thread does not matter, because the work is posted to the UI
     * thread.
     */
    private fun playExoplayer(uri: Uri?,playerView: PlayerView) {

        // The player is built and started on the UI thread.
        runOnUiThread {
            // The previous player is released before the field is replaced, so only the newest
            // player holds the video decoder.
            exoPlayer?.release()
            var player: SimpleExoPlayer = SimpleExoPlayer.Builder(this@BradabexScrollMainActivity).build()
            exoPlayer = player
            playerView.player = player
            // A null uri leaves the player without media, so a video tile needs a localized actionParam.
            val mediaItem: MediaItem = MediaItem.fromUri(uri ?: return@runOnUiThread)
            player.setMediaItem(mediaItem)
            // REPEAT_MODE_ONE loops the single media item without end, which makes a video usable
            // as a background.
            player.repeatMode = Player.REPEAT_MODE_ONE
            player.prepare()
            player.play()
        }

    }


    /**
     * Shows the image view behind the menu and removes the player view from layout, but neither
     * pauses nor releases the player.
     */
    private fun backgroundIsImage() {
        var imageView = findViewById<ImageView>(R.id.relback)
        imageView.visibility = View.VISIBLE
        var player = findViewById<PlayerView>(R.id.player_view)
        player.visibility = View.GONE
    }

    /**
     * With a video tile view open, the background player is only paused and the visibility of both
     * views is left unchanged. Otherwise the player view replaces the image view.
     */
    private fun backgroundIsVideo() {
        if (tileFromMenuItem != null && tileFromMenuItem is BradabexTileViewWithVideoView)
            exoPlayer?.playWhenReady = false
        else {
            var imageView = findViewById<ImageView>(R.id.relback)
            imageView.visibility = View.GONE
            var player = findViewById<PlayerView>(R.id.player_view)
            player.visibility = View.VISIBLE
        }
    }

    /**
     * Returns the runnable without running it, and callers invoke run() synchronously. single
     * draws a gradient made of the start colour twice, which gives a flat colour. gradient draws
     * start to end in the configured orientation. Otherwise a non-empty backgroundImagePath is
     * played as video or loaded as an image, and with none set a gradient is drawn straight onto
     * relback. A null gfx reaches that last branch, where gfx!! throws and the error is logged.
     */
    private fun iconWithTextBackgroundChanger(gfx: GraphicsParams?): Runnable {
        var runnable = Runnable {
            try {
                Log.d(TAG, "gfx.getBgType() =" + gfx?.bgType.toString())
                if (gfx?.bgType === GraphicsParams.BgType.single) {
                    backgroundIsImage()
                    Log.d(TAG, "BackgroundChanger GraphicsParams.BgType.single")
                    val gd = DrawableGradient(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(
                            Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor)),
                            Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor))
                        ),
                        gfx.opacity, 0
                    )
                    loadImageIntoBackground(gd)
                } else if (gfx?.bgType == GraphicsParams.BgType.gradient) {
                    Log.d(TAG, "BackgroundChanger GraphicsParams.BgType.gradient")
                    backgroundIsImage()
                    val gd = DrawableGradient(
                        gfx!!.orientation,
                        intArrayOf(
                            Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor)),
                            Color.parseColor(ViewUtils.checkColor(gfx.endBackgroudColor))
                        ),
                        gfx.opacity,
                        0
                    )
                    loadImageIntoBackground(gd)
                } else if (!StringUtilities.isNullOrEmpty(gfx?.backgroundImagePath)) {
                    Log.d(TAG, "BackgroundChanger isVideoExtantion(" + gfx?.backgroundImagePath)
                    // Only an extension listed in isVideoExtantion on API 16 or newer counts as
                    // video. Every other path is loaded through Glide as an image.
                    if (isVideoExtantion(FileSystemUtilites.getFileExtention(gfx?.backgroundImagePath)) && Build.VERSION.SDK_INT >= 16) {
                        Log.d(TAG, "BackgroundChanger GraphicsParams.BgType.gradient")
                        backgroundIsVideo()
                        // Starts playback only when no template video is marked as running, so
                        // repeated background passes on ICON_WITH_TEXT tiles do not restart the
                        // same video.
                        if (!isBackground) {
                            Log.d(
                                TAG,
                                "gfx?.backgroundImagePath video = " + gfx?.backgroundImagePath?.replace("/%basedir%",
                                    Preferences.getKeyBaseDir(this).toString()
                                )
                            )
                            playExoplayer(
                                gfx!!.backgroundImagePath?.replace(
                                    "/%basedir%/",
                                    Preferences.getKeyBaseDir(this).toString()
                                )?.let { getUriFromFile(it) },
                                findViewById(R.id.player_view)
                            )
                        }
                        isBackground = true

                    } else {
                        Log.d(
                            TAG,
                            "gfx?.backgroundImagePath = " + gfx?.backgroundImagePath?.replace(
                                "/%basedir%/",
                                com.bradabex.viggoandroidtvlauncher.preferences.Preferences.getKeyBaseDir(
                                    this
                                ).toString()
                            )
                        )
                        isBackground = false
                        backgroundIsImage()
                        val backgroundImgPath =
                            gfx?.backgroundImagePath?.replace(
                                "/%basedir%/",
                                com.bradabex.viggoandroidtvlauncher.preferences.Preferences.getKeyBaseDir(
                                    this
                                ).toString()
                            )
                        backgroundImgPath?.let { loadImageIntoBackground(it) }
                    }
                } else {
                    // This fallback sets the gradient directly on relback instead of going through
                    // Glide, so it does not use the previous image as a placeholder.
                    backgroundIsImage()
                    val drawable = DrawableGradient(
                        gfx?.orientation,
                        intArrayOf(
                            Color.parseColor(ViewUtils.checkColor(gfx?.startBackgroundColor)),
                            Color.parseColor(
                                ViewUtils.checkColor(
                                    gfx?.endBackgroudColor
                                )
                            )
                        ),
                        gfx!!.opacity, 0
                    )
                    ViewUtils.setBackgroundDrawable(findViewById(R.id.relback), drawable)
                }
            } catch (e: Exception) {
                Log.e(TAG, "iconWithTextBackgroundChanger Runnable", e)
            }
        }
        return runnable
    }

    /**
     * Three movie action types always count as video. PLAY_MOVIE_CLOSE counts only when its
     * actionParam is non-null, and a null tile never counts.
     */
    private fun isActionTipePlayVideo(tile: Tile?): Boolean {
        if (tile?.action?.actionType === Action.ActionType.PLAY_MOVIE_REPEATEDLY
            || tile?.action?.actionType === Action.ActionType.PLAY_MOVIE_DIRECTLY
            || tile?.action?.actionType === Action.ActionType.PLAY_MOVIE
            || (tile?.action?.actionType == Action.ActionType.PLAY_MOVIE_CLOSE && tile?.action!!.actionParam != null)
        )
            return true
        return false
    }

    /**
     * Builds a file Uri from the path without checking that the file exists. A missing file only
     * fails later, when the player tries to open it.
     */
    private fun getUriFromFile(filePath: String): Uri? {
        return Uri.fromFile(File(filePath))
    }

    /**
     * The extension is matched exactly and is case-sensitive, so "MP4" is not treated as video. A
     * null extension returns false.
     */
    private fun isVideoExtantion(extantion: String?): Boolean {
        val exts = arrayOf("mp4", "m4p", "3gp", "avi", "mov", "wmv", "flv", "mkv", "ts")
        for (ext in exts)
            if (extantion == ext) return true

        return false

    }

    // Returns the current player unless it has been released; otherwise creates a new one.
    internal fun getPlayerInstanse(): SimpleExoPlayer {
        Log.d("playerisRelesed ", isRelesed.toString())
        if (exoPlayer != null && !isRelesed) {
            return exoPlayer as SimpleExoPlayer
        }
        isRelesed = false
        return SimpleExoPlayer.Builder(this.applicationContext).setTrackSelector(trackSelector).build()
    }


    /**
     * Glide accepts every kind of value passed in this class: file and asset Uris, Drawables, Int
     * resource ids and path strings. The current background drawable serves as the placeholder, so
     * the old image stays until the new one is ready. A failed load shows the default logo. Glide
     * throws IllegalArgumentException for a destroyed activity, and the catch only prints it.
     */
    private fun loadImageIntoBackground(path: Any?) {
        try {
            Glide.with(this)
                .load(path)
                .apply(
                    RequestOptions().transforms(
                        CenterCrop()
                    ).placeholder(findViewById<ImageView>(R.id.relback).drawable)
                    .error(R.drawable.viggologo)
                ).into(findViewById<ImageView>(R.id.relback))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
