/*
 * Shows one launcher screen's tile dashboard and turns tile clicks, back presses and key presses
 * into screen navigation, purchase or parental prompts, or activation through the application's
 * tile activator. onResume takes the current screen from DataManager's config and calls loadTiles
 * when the dashboard panel is empty; loadTiles builds views off the UI thread and publishes them
 * into tiles and dynamicTiles on it. Clicks run onClick, Click, optional restriction checks, then
 * activateTile, which pushes DISPLAY_SCREEN targets onto screensHistory for onBackPressed to pop.
 * Receivers registered in onResume and unregistered in onPause let other components embed, refresh
 * or activate tiles and toggle Dynamic tiles.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.interfaces.BackgroundTaskFunction
import com.bradabex.viggoandroidtvlauncher.interfaces.Dynamic
import com.bradabex.viggoandroidtvlauncher.interfaces.OnPostExecuteListener
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Action.ActionType
import com.bradabex.viggoandroidtvlauncher.`object`.Location
import com.bradabex.viggoandroidtvlauncher.`object`.Restriction
import com.bradabex.viggoandroidtvlauncher.`object`.Screen
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.parental_control.ParentalControlPopup
import com.bradabex.viggoandroidtvlauncher.utilities.PriceUtilities
import com.bradabex.viggoandroidtvlauncher.utilities.TileUtils
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import com.bradabex.viggoandroidtvlauncher.utilities.BradabexParamUtils
import com.bradabex.viggoandroidtvlauncher.view.LauncherPanel
import com.bradabex.viggoandroidtvlauncher.view.BradabexBodyView
import com.bradabex.viggoandroidtvlauncher.view.BradabexFooterView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithBuyButton
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithVideoView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithWebBrowser

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class BradabexTilesActivity : BradabexActivity(), View.OnClickListener {

    /**
     * The screen whose locations loadTiles draws; it is reassigned from DataManager's config in
     * onResume, activateTile and onBackPressed before a reload.
     */
    var screen: Screen? = null
    /**
     * Menu item ids of the loaded Dynamic tiles, which setDynamicTilesActivate uses as view tags.
     * loadTiles appends to this list rather than replacing it, so screen switches swap in a fresh
     * list before reloading.
     */
    var dynamicTiles: ArrayList<Int> = ArrayList()
    /**
     * Views from the last load whose generation was still current; null until the first such load
     * finishes on the UI thread.
     */
    var tiles: MutableList<BradabexTileView>? = null
    /**
     * Written from the background thread in validateTileRestrictions; after a check it holds the
     * last restriction examined.
     */
    var restriction: Restriction? = null
    /**
     * The tile view that displayTileReceiver last faded into the dashboard.
     */
    var embeddedView: BradabexTileView? = null
    /**
     * Stack of visited screen ids with the current screen last. activateTile pushes on
     * DISPLAY_SCREEN and onBackPressed returns to the second-to-last entry, then pops.
     */
    private val screensHistory = ArrayList<Int>()
    /**
     * Spinner that LoadProgressBar creates per click; progressBarRunnable and onResume hide it.
     */
    private var pb: ProgressBar? = null
    private var barProgressDialog: ProgressDialog? = null
    private var validateTileRestrictionsTask: ValidateTileRestrictionsTask? = null
    /**
     * Created when the activity object is constructed, so posted runnables run on that thread's
     * looper.
     */
    private val handler = Handler()
    /**
     * Each loadTiles call increments this and captures the value. Example: load 1 starts with
     * generation 1, the user navigates and load 2 takes generation 2; when load 1 finishes, 1
     * differs from 2, so its tiles are not published.
     */
    private var loadGeneration = 0
    /**
     * An embedded article, movie or iframe tile that onBackPressed lets handle back before
     * anything else.
     */
    private var tileViewToControlBackButton: BradabexTileView? = null
    /**
     * Reactivates every Dynamic tile on an INTENT_CALL_ACTIVATE_DYNAMIC broadcast.
     */
    private var callsetDynamicTilesActivateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            setDynamicTilesActivate(true)
        }
    }
    /**
     * Refreshes the movie tile whose id comes with a VOD charge broadcast.
     */
    private var movieTilesUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "movieTilesUpdateReceiver onReceive")
            if (intent.action == Settings.INTENT_VOD_CHARGE_BTN) {
                val extras = intent.extras
                // Bundle.getInt returns 0 when the key is absent, so the refresh is only attempted
                // for bundles that carry extras.
                if (extras != null && !extras.isEmpty) {
                    val refreshMovieTileId = extras.getInt(BradabexDialog.Companion.INTENT_EXTRA_KEY_TILE_ID)
                    refreshTile(refreshMovieTileId)
                }
            }
        }
    }
    /**
     * Displays a single tile embedded in the dashboard.
     */
    private var displayTileReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "displayTileReceiver onReceive")
            // A missing extra reads as 0 and is rejected below.
            val tileId = intent.getIntExtra(Settings.INTENT_DISPLAY_TILE_EXTRA_KEY, 0)
            if (tileId == 0) {
                Log.e(TAG, "tileId is null or empty!")
                return
            }
            val tileView = TileUtils.populateTileViewById(this@BradabexTilesActivity, tileId)
            // Only article, movie and iframe tiles are kept for back handling; any other type, or
            // a null view, clears the previous one.
            tileViewToControlBackButton =
                    when (tileView?.displayType) {
                        BradabexTileView.DisplayType.ARTICLE_WITH_ICON,
                        BradabexTileView.DisplayType.ARTICLE_WITH_IMAGE,
                        BradabexTileView.DisplayType.MOVIE,
                        BradabexTileView.DisplayType.IFRAME ->
                            tileView
                        else ->
                            null
                    }
            tileView?.getRootView()?.setClickable(true)
            findViewById<LauncherPanel>(R.id.lpDashboard)!!.fadeIn(tileView)
            embeddedView = tileView
            (applicationContext as TViiiiApplication).lastEmbeddedTile = tileId
            if (tileView is Dynamic) {
                (tileView as Dynamic).activate()
            }
        }
    }

    /**
     * Activates the tile whose id the footer's Information button sends, as a click on it does.
     */
    private var activateItemReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The id arrives as a string; a missing or non-numeric value ends the receiver here.
            val tileId = intent.getStringExtra(Settings.INTENT_ACTIVATE_ITEM_EXTRA_KEY)?.toIntOrNull() ?: return
            // A fresh view is built for the id and passed straight to activateTile, so Click's
            // restriction validation and progress spinner are not applied.
            TileUtils.populateTileViewById(this@BradabexTilesActivity, tileId)?.let { activateTile(it) }
        }
    }

    /**
     * Clears and hides the dashboard, header and footer.
     */
    private var showProgressBar: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "showProgressBar")
            // Leaves lpDashboard without children, so the next onResume sees childCount 0 and
            // calls loadTiles.
            findViewById<LauncherPanel>(R.id.lpDashboard).setBackgroundResource(0)
            findViewById<LauncherPanel>(R.id.lpDashboard).setBackgroundColor(0)
            findViewById<LauncherPanel>(R.id.lpDashboard).removeAllViews()
            findViewById<LauncherPanel>(R.id.lpDashboard).visibility = View.GONE
            footerView.visibility = View.GONE
            headerView.visibility = View.GONE
            findViewById<BradabexBodyView>(R.id.Body).setBackgroundResource(0)
            findViewById<BradabexBodyView>(R.id.Body).setBackgroundColor(0)
        }
    }

    /**
     * Posted three seconds after every click by LoadProgressBar; onResume removes any pending post
     * and hides the same indicators itself.
     */
    private var progressBarRunnable: Runnable = object : Runnable {
        override fun run() {
            if (pb != null) pb!!.visibility = View.GONE
            if (barProgressDialog != null) {
                barProgressDialog!!.cancel()
                barProgressDialog!!.dismiss()
            }
        }
    }

    /**
     * Runs backgroundTask off the UI thread and hands its result to the listener on the UI thread.
     * The result is cast to Boolean, so a null or non-Boolean result throws in doInBackground.
     */
    private class ValidateTileRestrictionsTask(private val onPostExecuteListener: OnPostExecuteListener, private val backgroundTask: BackgroundTaskFunction) : AsyncTask<Void, Int, Boolean>() {

        override fun onPreExecute() {
            super.onPreExecute()
            Log.d(TAG, "validateTileRestrictions onPreExecute()")
        }

        override fun doInBackground(vararg params: Void): Boolean {
            Log.d(TAG, "validateTileRestrictions doInBackground()")
            return backgroundTask.doItBackground(params) as Boolean
        }

        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            Log.d(TAG, "validateTileRestrictions onPostExecute()")
            onPostExecuteListener.onTaskCompleted(result)
        }
    }

    /**
     * Reads the "screenId" string extra. Example: "12" sets app.currentScreenId to 12, pushes 12
     * onto screensHistory and returns 12; a missing bundle, missing key or empty string sets -1
     * and returns -1. A non-numeric value makes parseInt throw NumberFormatException.
     */
    private fun getAndSetScreenIDFromBundle(): Int {
        var screenIdAsInt: Int = -1
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            val screenIdAsString = bundle.getString("screenId")
            if (screenIdAsString == null || screenIdAsString.isEmpty()) {
                app!!.currentScreenId = -1
            } else {
                app!!.currentScreenId = Integer.parseInt(screenIdAsString)
                screensHistory.add(Integer.parseInt(screenIdAsString))
                screenIdAsInt = Integer.parseInt(screenIdAsString)
            }
        } else {
            app!!.currentScreenId = -1
        }

        return screenIdAsInt
    }

    private fun getTileViewByTag(tag: Any?): BradabexTileView? {
        val dynamicPanel = findViewById<LauncherPanel>(R.id.lpDashboard)
        // Tile views are tagged with their id, and findViewWithTag compares tags with equals, so a
        // boxed Int finds the matching view.
        return dynamicPanel?.findViewWithTag<BradabexTileView>(tag)
    }


    /**
     * Calls activate or deactivate on each view found for the ids in dynamicTiles. Ids without a
     * view, or whose view is not Dynamic, are skipped, and an exception from one tile is printed
     * without stopping the loop.
     */
    internal fun setDynamicTilesActivate(isActive: Boolean) {
        Log.d(TAG, "setDynamicTilesActivate isActive" + isActive)
        for (tileId in dynamicTiles) {
            val tileView = getTileViewByTag(tileId)
            if (tileView != null) {
                if (tileView is Dynamic) {
                    if (isActive) {
                        try {
                            (tileView as Dynamic).activate()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        try {
                            (tileView as Dynamic).deactivate()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }
            }
        }
    }

    /**
     * Rebuilds the dashboard for screen. Tile views are created and loaded on a background thread,
     * then attached and activated on the UI thread. tiles is replaced by the new list there, unless
     * a later load has started meanwhile.
     * With a null screen or no locations, the loading overlay stays visible.
     */
    private fun loadTiles() {

        var llDashboard: LauncherPanel? = findViewById<LauncherPanel>(R.id.lpDashboard)
        llDashboard?.removeAllViews()
        val llLoading = findViewById<FrameLayout>(R.id.flLoading)
        llLoading?.visibility = View.VISIBLE
        // Captured for the final UI-thread block, which publishes only if no later load has
        // started.
        val generation = ++loadGeneration

        doAsync {
            val start = System.currentTimeMillis()
            val loadedTiles: MutableList<BradabexTileView> = ArrayList()
            val loadedDynamicTiles = ArrayList<Int>()
            if (screen != null) {
                val locations: List<Location>? = screen?.locations
                if (locations != null) {
                    val anim = AlphaAnimation(1.0f, 0.0f)
                    anim.duration = 1000
                    anim.repeatCount = 1
                    anim.repeatMode = Animation.REVERSE

                    for (itemLocation in locations) {
                        val uiCreationAndLoadingTimeStart = System.currentTimeMillis()

                        val tileId = itemLocation.tileId
                        val coordinates = itemLocation.coordinates
                        // A null view for a location is skipped, so that tile never appears or
                        // joins loadedTiles.
                        val tileView: BradabexTileView? = TileUtils.populateTileViewById(this@BradabexTilesActivity, tileId, coordinates)
                        if (tileView != null) {
                            // external app tiles are skipped when the package is not installed
                            if (tileView.tile.action.actionType === (ActionType.START_EXTERNAL_APP)) {
                                // The localized action parameter is used as the package name to
                                // look up.
                                if (!Bradabex.isPackageExisted(tileView.tile.action.actionParam.getLocalizedText(this@BradabexTilesActivity), this@BradabexTilesActivity)) {
                                    continue
                                }
                            }

                            if (tileView is BradabexTileViewWithVideoView) {
                                Log.d(TAG, "it was video####################################################")
                                Log.d(TAG ,"lpDashboard is hardware accelirated " + findViewById<LauncherPanel>(R.id.lpDashboard).isHardwareAccelerated)
                            }

                            // A tile whose loadView throws is still kept and shown.
                            try {
                                tileView.loadView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            Log.d(TAG,"time for ui create and load " + (System.currentTimeMillis()-uiCreationAndLoadingTimeStart))

                            if (tileView is Dynamic) {
                                // The menuItemId recorded here is the tag setDynamicTilesActivate
                                // later searches the panel for.
                                loadedDynamicTiles.add(tileView.menuItemId)
                            }

                            Log.d(TAG,"time befor ui calculations " + (System.currentTimeMillis()-uiCreationAndLoadingTimeStart))

                            // Posted per tile while the loop runs; blocks posted to the main
                            // thread run in order, so these run before the publishing block posted
                            // after the loop.
                            uiThread {
                                if (!isFinishing) {
                                    tileView.setOnClickListener(this@BradabexTilesActivity)

                                    // outside the home screen the top-left tile is dimmed and not clickable
                                    if (tileView.app.currentScreenId != Settings.DEFAULT_HOME_SCREEN_ID && itemLocation.coordinates.x == 0 && itemLocation.coordinates.y == 0 && tileView.tile.action != null) {
                                        Log.e(TAG, "firstTileOfHomeScreenId==tileFromMenuItem.getTile().getId() set opacity firstTileOfHomeScreenId=")
                                        if (tileView.getBackground() != null) {
                                            tileView.getBackground().setAlpha(200)
                                            val alpha = 0.8f
                                            val anim = AlphaAnimation(alpha, alpha)
                                            anim.duration = 0
                                            anim.fillAfter = true
                                            tileView.startAnimation(anim)
                                            tileView.setClickable(false)
                                        }
                                    }
                                }
                            }
                            loadedTiles.add(tileView)
                        }
                    }

                    uiThread {
                        // Stale loads, and loads finishing after the activity started finishing,
                        // are dropped here, leaving the panel and fields untouched.
                        if (!isFinishing && generation == loadGeneration) {
                            tiles = loadedTiles
                            // Appends to whatever dynamicTiles holds; navigation paths reset it
                            // before calling loadTiles.
                            dynamicTiles.addAll(loadedDynamicTiles)
                            val llLoading = findViewById<FrameLayout>(R.id.flLoading)
                            llLoading?.visibility = View.GONE
                            val llDashboard: LauncherPanel? = findViewById<LauncherPanel>(R.id.lpDashboard)
                            llDashboard?.fadeIn(tiles)
                            setDynamicTilesActivate(true)
                            Selector.Init(tiles, this@BradabexTilesActivity, null)

                            // -1 means no tile is embedded. The broadcast reaches
                            // displayTileReceiver, which embeds the remembered tile again on top
                            // of the reloaded dashboard.
                            if (app.lastEmbeddedTile != -1) {
                                try {
                                    val intent = Intent(Settings.INTENT_DISPLAY_TILE)
                                    intent.putExtra(Settings.INTENT_DISPLAY_TILE_EXTRA_KEY, app.lastEmbeddedTile)
                                    sendBroadcast(intent)
                                    Log.e("TViiiiApplication", "showing last embedded")
                                } catch (e: Exception) {
                                    Log.e("TViiiiApplication", "Can't show last embedded", e)
                                }
                            }
                        }
                    }

                    Log.d(TAG, "time for async executing " + (System.currentTimeMillis() - start) + " millis")
                }
            }
        }
    }
    private fun refreshTile(tileId: Int) {
        Log.d(TAG, "refreshTile")
        // Looked up by tag with the tile id. Views that are not BradabexTileViewWithBuyButton are
        // ignored through the swallowed cast exception.
        val tileView = findViewById<LauncherPanel>(R.id.lpDashboard).findViewWithTag<View>(tileId) as? BradabexTileView
        try {
            (tileView as BradabexTileViewWithBuyButton).refresh()
        } catch (e: Exception) {
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        setContentView(R.layout.layout_tiles_dashboard)

        super.onCreate(savedInstanceState)
        getAndSetScreenIDFromBundle()
        // tiles is still null here, since no load has published yet.
        Selector.Init(tiles, this, null)
    }

    override fun onPause() {
        Log.d(TAG, "onPause")
        // The mirror of onResume: Dynamic tiles stop and the same five receivers are unregistered.
        setDynamicTilesActivate(false)
        unregisterReceiver(movieTilesUpdateReceiver)
        unregisterReceiver(displayTileReceiver)
        unregisterReceiver(showProgressBar)
        unregisterReceiver(callsetDynamicTilesActivateReceiver)
        unregisterReceiver(activateItemReceiver)
        super.onPause()
    }

    override fun loadView() {
    }

    /**
     * Sizes the dashboard for a grid six tiles wide and four high scaled to the screen width;
     * nothing happens while the config value is null.
     */
    override fun initView() {
        Log.d(TAG, "initView")
        doAsync {
            if (app != null && DataManager.config!!.value != null) {

                // scale a 6 x 4 tile grid to the screen width
                val screenWidth = TileUtils.getScreenWidth(this@BradabexTilesActivity)
                var screenHorizontalTiles = 6
                var width = screenHorizontalTiles * (DataManager.config!!.value!!.tilePadding * 2 + DataManager.config!!.value!!.tileWidth)
                var screenVerticalTiles = 4
                var height = 0
                // Example: tileWidth 100 and tilePadding 10 give width 6 * 120 = 720; on a 1920
                // wide screen d is about 2.667, width becomes 1920, and with tileHeight 80 height
                // is 4 * (53.33 + 213.33), truncated to 1066.
                val d = screenWidth.toDouble() / width
                width = (width * d).toInt()
                height = (screenVerticalTiles * (DataManager.config!!.value!!.tilePadding * 2 * d + DataManager.config!!.value!!.tileHeight * d)).toInt()
                val finalHeight = height
                val finalWidth = width

                // Layout params are applied on the UI thread, and skipped once the activity is
                // finishing.
                uiThread {
                    if (!this@BradabexTilesActivity.isFinishing) {
                        val dashboard = findViewById<LauncherPanel>(R.id.lpDashboard)
                        dashboard.setLayoutParams(RelativeLayout.LayoutParams(finalWidth, finalHeight))
                    }
                }
            }
        }

    }

    override fun onBackPressed() {
        Log.d(TAG, "onBackPressed")
        // An embedded article or iframe tile can consume the press; otherwise it is released. A
        // movie tile's handler runs, but its result does not stop the steps below.
        when (tileViewToControlBackButton?.displayType) {
            BradabexTileView.DisplayType.ARTICLE_WITH_ICON,
            BradabexTileView.DisplayType.ARTICLE_WITH_IMAGE,
            BradabexTileView.DisplayType.IFRAME ->
                if ((tileViewToControlBackButton as BradabexTileViewWithWebBrowser?)?.HandleBackPressed()!!) {
                    return
                } else {
                    tileViewToControlBackButton = null
                }

            BradabexTileView.DisplayType.MOVIE ->
                (tileViewToControlBackButton as BradabexTileViewWithBuyButton?)?.HandleBackPressed()
            else -> {}
        }
        // Removing an embedded view takes priority over leaving the screen.
        if (TileUtils.removePreviousEmbeddedView(this)) {
            Selector.Init(tiles, this, null)
            return
        }

        // Example: history [1, 5, 9] switches to screen 5 and pops 9, leaving [1, 5]. With one
        // entry or none, back does nothing more here.
        if (screensHistory.size > 1) {
            app.currentScreenId = screensHistory[screensHistory.size - 2]
            if (app != null && app.currentScreenId != -100) {
                if (DataManager.config.value != null) {
                    if (DataManager.config.value!!.screens != null) {
                        screen = DataManager.config.value!!.screens!![app.currentScreenId]
                        sendView(screen)
                    }
                }
            }
            setDynamicTilesActivate(false)
            dynamicTiles = ArrayList()
            loadTiles()
            // The pop comes after loadTiles starts, which reads screen rather than the history.
            screensHistory.removeAt(screensHistory.size - 1)

            Log.d(TAG, "app.getCurrentScreenId() = " + app.currentScreenId)
        }
    }

    /**
     * The view must be a BradabexTileView or the cast throws. The progress bar is scheduled before
     * the early return for a DISPLAY_SCREEN tile pointing at the current screen, so that return
     * still posts the delayed hide.
     */
    private fun Click(v: View) {
        Log.d(TAG, "Click(View v)")
        var v = v
        v = v as BradabexTileView

        val tile = v.tile
        LoadProgressBar(tile, v)
        if (tile.action.actionType === Action.ActionType.DISPLAY_SCREEN && Integer.parseInt(tile.action.actionParam.getLocalizedText(this)) == app.currentScreenId) {
            return
        }
        val tileRestrictions = tile.restrictions
        if (tileRestrictions != null && tileRestrictions.size > 0) {
            // With restrictions, the tile is activated once all of them pass.
            validateTileRestrictions(v, tileRestrictions)
        } else {
            Log.d(TAG, "tileRestrictions == null || tileRestrictions.size <= 0")
            activateTile(v)
        }
        // Runs right after the click is dispatched, so an activation that waits on restriction
        // validation happens after the embedded view is removed.
        TileUtils.removePreviousEmbeddedView(this)
    }

    override fun onClick(v: View) {
        Log.d(TAG, "onClick  public void wasZoomPressed=" + TViiiiApplication.Companion.wasZoomPressed)
        // Clicks are ignored entirely while the application's wasZoomPressed flag is set.
        if (!TViiiiApplication.Companion.wasZoomPressed) {
            Click(v)
        }
    }

    private fun activateTile(clickedTileView: BradabexTileView) {
        Log.d(TAG, "activateTile")
        Selector.removeHoverBackground()
        val tile = clickedTileView.tile
        // Example: with lastEmbeddedTile 42, a tile whose id is -42 is ignored.
        if (app.lastEmbeddedTile != -1 && tile.id == -app.lastEmbeddedTile) {
            return
        }

        //if price is not null.
        val isSalableAndPriceIsNotNull = tile.price != null && clickedTileView.isSalable
        // For DISPLAY_SCREEN the prepared text must parse as an integer screen id, or parseInt
        // throws.
        val action = BradabexParamUtils.prepareBradabexText(this@BradabexTilesActivity, tile.action.actionParam.getLocalizedText(this@BradabexTilesActivity))

        if (tile.action.actionType === ActionType.DISPLAY_SCREEN) {
            Log.d("Tile clicked", "tile.action.actionType " + tile.action.actionType + " action " + action)
            screensHistory.add(Integer.parseInt(action))
            app.currentScreenId = Integer.parseInt(action)
            if (app != null && app.currentScreenId != -100) {
                if (DataManager.config.value != null) {
                    if (DataManager.config.value!!.screens != null) {
                        // The screen is looked up in the config by the new current id; if the
                        // config or its screens are null, the previous screen object is reloaded.
                        screen = DataManager.config.value!!.screens!![app.currentScreenId]
                    }
                }
            }
            setDynamicTilesActivate(false)
            dynamicTiles = ArrayList()
            loadTiles()
            return
        } else {
            // A tile with neither a parental restriction nor a price on a salable view goes
            // straight to the tile activator; if the activator is null nothing happens.
            if (!clickedTileView.isParentalRestricted && !isSalableAndPriceIsNotNull) {
                app.tileActivator?.activateTile(this@BradabexTilesActivity, tile)
            }
            //popup parental control popup.
            else if (clickedTileView.isParentalRestricted && isSalableAndPriceIsNotNull) {
                try {
                    (findViewById<View>(R.id.Footer) as BradabexFooterView).popupParental = ParentalControlPopup.show(this, tile.id)
                } catch (e: Exception) {
                    Log.e("MYEXCEPTIONS", "VigoTilesActivity.activateTile first: " + e.message)
                }

            } else if (isSalableAndPriceIsNotNull) {
                val currentConfig = DataManager.config.value
                // The reference tile is looked up in the config under the negated tile id, and is
                // null when the config or its tiles are missing.
                val referenceTile = if (currentConfig == null || currentConfig!!.tiles == null) null else currentConfig!!.tiles!![-tile.id]
                if (!clickedTileView.isPurchased) {
                    // Unpurchased tiles with a reference that has a price are activated, and
                    // without a reference they get a purchase confirmation for URL, presentation
                    // and screen actions. A reference without a price also leads to the purchase
                    // dialog.
                    if (referenceTile == null || referenceTile!!.price != null) {
                        if (referenceTile != null) {
                            app.tileActivator!!.activateTile(this@BradabexTilesActivity, tile)
                        } else if (tile.action.actionType === ActionType.OPEN_URL) {
                            PriceUtilities.showPurchaseConfirmationDialog(this@BradabexTilesActivity, tile)
                        } else if (tile.action.actionType === ActionType.OPEN_URL_PRESENTATION) {
                            PriceUtilities.showPurchaseConfirmationDialog(this@BradabexTilesActivity, tile)
                        } else if (tile.action.actionType === ActionType.DISPLAY_SCREEN) {
                            PriceUtilities.showPurchaseConfirmationDialog(this@BradabexTilesActivity, tile)
                        } else {
                            app.tileActivator!!.activateTile(this@BradabexTilesActivity, tile)
                        }
                    } else {
                        PriceUtilities.showPurchaseConfirmationDialog(this@BradabexTilesActivity, tile)
                    }
                } else {
                    // Already purchased tiles are activated without a prompt.
                    app.tileActivator!!.activateTile(this@BradabexTilesActivity, tile)
                }
            } else {
                // Reached only for restricted tiles that are not salable with a price.
                try {
                    (findViewById<View>(R.id.Footer) as BradabexFooterView).popupParental = ParentalControlPopup.show(this, tile.id)
                } catch (e: Exception) {
                    Log.e("MYEXCEPTIONS", "VigoTilesActivity.activateTile second: " + e.message)
                }

            }
        }
        // NEWS tiles leave the Dynamic tiles running; every other non-screen action deactivates
        // them.
        if (tile.displayType === BradabexTileView.DisplayType.NEWS) {
        } else {
            setDynamicTilesActivate(false)
        }
    }

    /**
     * Restrictions are validated off the UI thread, and each failure is reported on the UI thread
     * for the restriction that failed. When none fails, the tile is activated there.
     */
    private fun validateTileRestrictions(clickedTileView: BradabexTileView, tileRestrictions: ArrayList<Restriction>) {
        doAsync {
            var allValid = true
            for (restriction in tileRestrictions) {
                this@BradabexTilesActivity.restriction = restriction

                // validate runs off the UI thread, and the loop keeps checking after a failure, so
                // several failure handlers can run for one click.
                if (!restriction.validate(this@BradabexTilesActivity)) {
                    allValid = false
                    uiThread {
                        if(!isFinishing) {
                            restriction.activateValidationFailure(this@BradabexTilesActivity)
                        }
                    }
                }
            }
            // Activation is posted only when every restriction passed.
            if (allValid) {
                uiThread { if (!isFinishing) activateTile(clickedTileView) }
            }
        }

    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        super.onDestroy()
        validateTileRestrictionsTask?.cancel(true)
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
        // finish only schedules the close; the rest of onResume still runs, and the config reads
        // below check for null again.
        if (DataManager.config!!.value == null) {
            finish()
        }
        if (app != null && app.currentScreenId != -100) {
            if (DataManager.config.value != null) {
                if (DataManager.config!!.value!!.screens != null) {
                    screen = DataManager.config!!.value!!.screens!![app.currentScreenId]
                    sendView(screen)
                }
            }
        }

        val llDashboard = findViewById<LauncherPanel>(R.id.lpDashboard)!!

        // Children mean tiles from an earlier load are still attached, such as after returning
        // from a launched app, so they are only reactivated rather than rebuilt.
        if (llDashboard.childCount > 0) {
            setDynamicTilesActivate(true)
            // While an embedded tile is remembered, Selector.Init is not called here.
            if (app.lastEmbeddedTile == -1) {
                Selector.Init(tiles, this, null)
            }
        } else {
            loadTiles()
            Log.i(TAG, "onResume tilesLoader.executeOnExecutor();")
        }
        // Registered here and unregistered in onPause, and the five pairs must match.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        registerAppReceiver(movieTilesUpdateReceiver, IntentFilter(Settings.INTENT_VOD_CHARGE_BTN))
        registerAppReceiver(displayTileReceiver, IntentFilter(Settings.INTENT_DISPLAY_TILE))
        registerAppReceiver(showProgressBar, IntentFilter(Settings.INTENT_DISPLAY_PROGRESSBAR))
        registerAppReceiver(callsetDynamicTilesActivateReceiver, IntentFilter(Settings.INTENT_CALL_ACTIVATE_DYNAMIC))
        registerAppReceiver(activateItemReceiver, IntentFilter(Settings.INTENT_ACTIVATE_ITEM))
        // Clears any spinner or dialog left by the click that opened another activity, and cancels
        // the pending delayed hide.
        if (pb != null) pb!!.visibility = View.GONE
        if (barProgressDialog != null) {
            barProgressDialog!!.cancel()
            barProgressDialog!!.dismiss()
        }
        handler.removeCallbacks(progressBarRunnable)
        Selector.callTimer()

    }

    private fun registerAppReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        // From Android 13 the RECEIVER_NOT_EXPORTED flag is passed so broadcasts from other apps
        // are not delivered; older versions register without a flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
    }

    /**
     * The delayed hide is posted for every action type, including those that return early. Actions
     * flagged as external pause the screen saver service.
     */
    fun LoadProgressBar(tile: Tile, v: View) {
        // hides the progress bar again after three seconds
        handler.postDelayed(progressBarRunnable, 3000)
        val action = tile.action
        if (action.actionType.isExternalAction) {
            app.pauseScreenSaverService()
        }

        when (action.actionType) {
            Action.ActionType.DISPLAY_SCREEN -> return
            Action.ActionType.TV_CMD -> return
            Action.ActionType.DISPLAY_TILE -> return
            Action.ActionType.DVB_CMD -> return
            Action.ActionType.ALERT -> return
            Action.ActionType.TBD -> return
            else -> {
                (pb?.parent as? ViewGroup)?.removeView(pb)
                pb = ProgressBar(this@BradabexTilesActivity, null, android.R.attr.progressBarStyleLarge)
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                // RelativeLayout.TRUE equals -1, so both calls set the same centering rule.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                params.addRule(RelativeLayout.CENTER_IN_PARENT)

                if (pb != null) pb!!.setLayoutParams(params)
                // The spinner goes into the clicked view's third ancestor; if that is not a
                // ViewGroup, the failure is logged and the spinner stays detached.
                val panelParent = v
                        .getParent()
                        .getParent()
                        .getParent()
                try {
                    (panelParent as ViewGroup).addView(pb)
                } catch (e: Exception) {
                    Log.e("MYEXCEPTIONS", "BradabexTilesActivity.LoadProgressBar: " + e.message)
                }

                if (pb != null) pb!!.visibility = View.VISIBLE


            }
        }
    }

    /**
     * Goes through Click, so the progress bar, restriction checks and embedded view removal apply,
     * but the wasZoomPressed check in onClick does not.
     */
    override fun simulateClick(view: BradabexTileView) {
        Click(view)
    }

    /**
     * HOME finishes the activity. PLAY_PAUSE clicks the play button of every CLIP tile, and CLIP
     * tiles must be BradabexTileViewWithVideoView or the cast throws.
     */
    override fun onKeyDown(keyCode: Int) {
        Log.d("MYKEYDOWN", "BradabexTilesActivity: " + keyCode)
        Log.d("BradabexTilesActivity", "onKeyDown:" + keyCode)

        // finish does not return, so the play/pause check below still runs for the same key code.
        if (keyCode == KeyEvent.KEYCODE_HOME) finish()

        try {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && tiles != null) {
                // The surrounding try only covers starting this block; the loop and casts run
                // later on a background thread, and the clicks are posted to the UI thread.
                doAsync {
                    if (tiles != null) {
                        for (tileView in tiles!!) {
                            if (tileView.tile != null && tileView.tile.displayType != null && tileView.tile.displayType === BradabexTileView.DisplayType.CLIP) {
                                val clip = tileView as BradabexTileViewWithVideoView

                                uiThread {
                                    if (!isFinishing) {
                                        clip.buttonPlay?.performClick()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("с", "onKeyDown exception: " + e.message)
        }

    }

    companion object {

        /**
         * Lives in the companion so the nested task class can log with it as well.
         */
        internal val TAG = BradabexTilesActivity::class.java.getSimpleName()


    }


}
