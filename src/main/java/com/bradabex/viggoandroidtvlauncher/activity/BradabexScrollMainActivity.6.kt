package com.bradabex.viggoandroidtvlauncher.activity

import android.animation.Animator
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.ForecastTileTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.FullscreenWebViewTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.LgConnectTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.MessagesTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.MoreLanguagesTileTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.WebTvTileFragment
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action.ActionType
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.parental_control.ParentalControlPopup
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.service.BradabexAccessibilityService
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.utilities.FileSystemUtilites
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import com.bradabex.viggoandroidtvlauncher.utilities.BradabexParamUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexSystemInfoView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel
import kotlin.collections.last
import org.jetbrains.anko.doAsyncResult

class BradabexScrollMainActivity : BaseActivity<MyViewModel>() {

    companion object {
        var TAG = "BradabexScrollMainActivity"
        /**
         * Set to true once the activity's ExoPlayer has been released by a movie tile action.
         */
        var isRelesed = false

        fun setIsRelesed(b: Boolean) {
            isRelesed = b
        }

        fun removeTileFromMenuItem() {}
    }

    private var app: TViiiiApplication? = null
    /**
     * Released by the movie tile actions, after which isRelesed is true and this instance is not
     * used for playback.
     */
    var exoPlayer: SimpleExoPlayer? = null
    /**
     * True from the start of a menu flip animation and cleared when that animation is cancelled.
     */
    var flipping = false
    var handler: Handler? = null
    private var popupParental: BradabexParentalControlPopupView? = null
    var tileFromMenuItem: BradabexTileView? = null
    /**
     * Menu distances recorded on each screen flip, in the order the flips happen.
     */
    var history: MutableList<Int> = mutableListOf()

    /** Runs the action of the tile shown at the clicked position of the circular menu. */
    fun centerItemClicked(v: View?, isUp: Boolean) {
        Log.d(TAG, "mCustomRecyclerViewIsHardwareAccilirated " + findViewById<RecyclerView>(R.id.circle_recicler_view)!!.isHardwareAccelerated)
        // The tile is resolved through the custom layout manager from the clicked child's adapter
        // position. v must be non-null, and a null tile makes the click a no-op.
        val tile: Tile? = ((findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager) as CustomLayoutManager).findTileByPosition(findViewById<RecyclerView>(R.id.circle_recicler_view), findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(v!!))
        if (tile != null) {
            Log.d("backiconBack", "centerItemClicked: tile = " + tile?.tileType)
            var action: String? = tile?.action?.actionParam?.getLocalizedText(this)
            Log.d(TAG, "center Item action = " + action + " action tipe = " + tile?.action?.actionType)
            Log.d(TAG, "v = " + v)
            // Placeholders in the localized action text are expanded before the text is used as a
            // screen id, a language code or a package name.
            action = BradabexParamUtils.prepareBradabexText(this, action)
            // For the screen actions this text must be a decimal screen id, because it goes
            // through Integer.parseInt inside the animation callbacks. A non-numeric value throws
            // there, not here.
            val screenIdText = action
            when (tile?.action?.actionType) {
                ActionType.GO_TO_FM_SCREEN -> {
                    val intent = Intent(this@BradabexScrollMainActivity, BradabexM3UActivity2::class.java)
                    intent.putExtra("tile", tile)
                    // additionalParams is cast to Parcelable, so a non-null value of any other
                    // type throws ClassCastException here.
                    intent.putExtra("adPara", tile.action?.additionalParams as Parcelable?)
                    startActivity(intent)
                }
                ActionType.OTT_SERVICE_PROVIDER -> {
                    val intent = Intent(this@BradabexScrollMainActivity, BradabexM3UActivity2::class.java)
                    intent.putExtra("tile", tile)
                    intent.putExtra("adPara", tile.action?.additionalParams as Parcelable?)
                    startActivity(intent)
                }
                ActionType.DISPLAY_WEATHER -> {
                    cleanActivityForDysplay()
                    val fragments = supportFragmentManager.fragments
                    // last() throws on an empty list, so this relies on at least one fragment
                    // already being attached. When the top fragment is already a tile fragment,
                    // nothing is replaced, and only the back icon is made visible.
                    if (fragments.last() is BaseTileFragment) {
                    } else {
                        // The back icon loses focus while the asynchronous commit runs and gets it
                        // back after 1000 ms. If handler is null the icon stays unfocusable.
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
                ActionType.TOGGLE_TEMP -> {
                    val unitType = Preferences.getTemperatureUnits(this@BradabexScrollMainActivity)
                    Log.d(TAG, " setSwitchBG on=" + unitType)
                    // A stored false means the icon changes to the Fahrenheit symbol and the
                    // stored value becomes true. The reverse switches back to Celsius.
                    if (unitType == false) {
                        Preferences.setTemperatureUnits(this@BradabexScrollMainActivity, true)
                        (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.fahrenheit_symbol75)
                    } else {
                        Preferences.setTemperatureUnits(this@BradabexScrollMainActivity, false)
                        (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.celsius_symbol75)
                    }
                    // The broadcast lets the weather views re-read the unit that was just saved.
                    sendBroadcast(Intent(Settings.INTENT_UI_WEATHER_UPDATE))
                }
                ActionType.ENABLE_NETFLIX_REMINDER -> {
                    // Each click flips the stored flag and swaps the checkbox icon to match. The
                    // clicked view must be held by a ViewHolderIcon, or the cast throws.
                    if (!Preferences.getUseRemainder(this@BradabexScrollMainActivity)) {
                        Preferences.setUseRemainder(this@BradabexScrollMainActivity, true)
                        (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_chacked)
                    } else {
                        Preferences.setUseRemainder(this@BradabexScrollMainActivity, false)
                        (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_unchacked)
                    }
                }
                ActionType.SET_VOLUME_TO_MAX -> {
                    // Same toggle pattern as the reminder flag, applied to the max-volume
                    // preference.
                    if (!Preferences.getKeyVolumeToMax(this@BradabexScrollMainActivity)) {
                        Preferences.setKeyVolumeToMax(this@BradabexScrollMainActivity, true)
                        (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_chacked)
                    } else {
                        Preferences.setKeyVolumeToMax(this@BradabexScrollMainActivity, false)
                        (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_unchacked)
                    }
                }
                ActionType.OPEN_TECH_LOGIN -> {
                    popupParental?.dismiss()
                    // The tech login is skipped only when the stored rid contains the fixed prefix
                    // followed by the Wi-Fi MAC with its colons removed. For example, "AA:BB:CC"
                    // is matched as "AABBCC". Otherwise the parental-control popup asks for
                    // credentials first.
                    if (Preferences.getKeyRid(this@BradabexScrollMainActivity)?.contains("bradabex" + Preferences.getKeyWifiMac(this@BradabexScrollMainActivity)?.replace(":", ""))!!) {
                        Log.d("popup", "!!isSupervisor")
                        popupParental?.dismiss()
                        popupParental = null
                        // The soft keyboard is hidden before the menu animates away.
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        //Find the currently focused view, so we can grab the correct window token from it.
                        var view = currentFocus
                        //If no view currently has focus, create a new one, just so we can grab a window token from it
                        if (view == null) {
                            view = View(this@BradabexScrollMainActivity)
                        }
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                        // Converts the clicked adapter position into a distance from slot 3 of the
                        // circular menu. For example, position 5 gives 2 and position 0 gives 3.
                        // The result is recorded in the local history and in the ScreensManager
                        // history stack.
                        val pos = Math.abs((findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(v) - 3))
                        history.add(pos)
                        animateScrollGone(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animator: Animator) {

                            }

                            // When the hide animation ends, the menu is shown again and rebuilt
                            // from the target screen. An id that ScreensManager.screens does not
                            // hold leaves the current items in place.
                            override fun onAnimationEnd(animator: Animator) {
                                animateScrollShow(true)
                                findViewById<BradabexSystemInfoView>(R.id.systemInfoView).visibility = View.VISIBLE
                                ScreensManager.screens?.get(Integer.parseInt(screenIdText))?.let { updateMenuList(false, it, Integer.parseInt(screenIdText)) }
                                Log.d("MyLog", "end")
                            }

                            // A cancelled flip clears the flipping flag here, because
                            // onAnimationEnd does not reset it.
                            override fun onAnimationCancel(animator: Animator) {
                                flipping = false
                                Log.d("MyLog", "cancled")
                            }

                            // Runs before the menu flips. It records the position and the target
                            // screen id in the histories and marks flipping. It also gives the
                            // recycler a hardware layer for the animation and pauses playback,
                            // leaving the player attached.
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
                        // Without the matching rid, the popup is shown over the root layout. The
                        // flip to the target screen runs only from onSuccess.
                        val parentalControlPopup = ParentalControlPopup.show(this@BradabexScrollMainActivity, findViewById<RelativeLayout>(R.id.rel0layout), ViewGroup.LayoutParams.WRAP_CONTENT)
                        Log.d("popup", "start")
                        val dismiss = { parentalControlPopup.dismiss() }
                        parentalControlPopup.setTechLoginListener(object : BradabexParentalControlPopupView.TechLoginListener {
                            override fun onTextUpdate(message: String) {
                                Toast.makeText(this@BradabexScrollMainActivity, message, Toast.LENGTH_LONG).show()
                            }

                            override fun onBackClick(views: MutableList<View>) {
                            }

                            override fun onClick() {
                                // After the first click inside the popup, the root layout's click
                                // listener is removed.
                                findViewById<RelativeLayout>(R.id.rel0layout).setOnClickListener(null)
                            }


                            override fun onNextClick(views: MutableList<View>) {
                            }

                            // After successful credentials, the same hide-and-rebuild sequence
                            // runs as for a supervisor device. The popup that was kept in
                            // popupParental is dismissed first.
                            override fun onSuccess(error: String) {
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
                        })
                        // Kept so that a later tech-login click can dismiss this popup before
                        // showing another one.
                        popupParental = parentalControlPopup
                    }
                }
                ActionType.REGISTRATION -> {
                    startActivity(Intent(this, BradabexRegistrationToBackendActivity::class.java))
                }
                ActionType.OPEN_DEVICE_SETTINGS -> {
                    // The system settings screen opens with request code 0.
                    startActivityForResult(Intent("android.settings.SETTINGS"), 0)
                }
                ActionType.SET_BRADABEX_AS_DEFOULT -> {

                    // The dialog appears only when the accessibility service is not running and
                    // the preference is still false. In every other case the tile simply toggles
                    // the preference and its checkbox icon.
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
                                // OK stores the preference as true and opens the system settings.
                                // The user then has to enable the service there.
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
                                // CANCLE stores the preference as false and shows the unchecked
                                // icon.
                                Preferences.setAccessibilityEnabled(this@BradabexScrollMainActivity, false)
                                (findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(v) as SampleAdapter.ViewHolderIcon).iv.setImageResource(
                                        R.drawable.ic_circle_checkbox_unchacked
                                )
                            }
                        })
                        // show() can throw when the activity window is no longer valid. The
                        // failure is logged, and the click has no other effect.
                        try {
                            builder.show()
                        } catch (e: Exception) {
                            Log.e("MYEXCEPTIONS", "BradabexHomeActivity.showAlertDialog: " + e.message)
                        }

                    } else {
                        // The service is already running, or the preference is already set, so the
                        // tile toggles the preference and its icon without asking.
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
                        // With the reminder preference on, a dialog is shown before the app
                        // starts. On the first OK the reminder flag is set and the reminder
                        // starts. It does not start again while the flag stays true.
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
                            // With the reminder preference off, the app starts directly and no
                            // dialog appears.
                            Bradabex.launchApp(this@BradabexScrollMainActivity, "com.netflix.ninja")
                        }
                    } else {
                        Log.d("LaunchApppp", "package = " + tile.action.actionParam.getLocalizedText(this))
                        Bradabex.launchApp(this, tile.action.actionParam.getLocalizedText(this))
                    }
                }
                ActionType.CLEAR_HIST_POP_UP -> {
                }
                ActionType.CHANGE_LANGUAGE -> {
                    val languageCode = action
                    var currentLang = resources.configuration.locale.language

                    // Both branches apply the same update. The language is therefore applied
                    // whenever the current locale reports a non-empty language, and languageCode
                    // must then be non-null.
                    if (!StringUtilities.isNullOrEmpty(currentLang) && currentLang != languageCode) {
                        MultilangUtils.updateLanguageAndRefreshUI(this, languageCode!!)
                    } else if (!StringUtilities.isNullOrEmpty(currentLang)) {
                        MultilangUtils.updateLanguageAndRefreshUI(this, languageCode!!)
                    }
                }
                ActionType.START_WEB_TILE -> {
                    cleanActivityForDysplay()
                    val fragments = supportFragmentManager.fragments
                    if (fragments.last() is BaseTileFragment) {
                    } else {
                        findViewById<TextView>(R.id.backicon).setFocusable(false)
                        val transaction = supportFragmentManager.beginTransaction()
                        // Web tiles go into the fullscreen container and are added to the "web"
                        // back stack, so Back pops them. The tile_container fragments above are
                        // replaced without a back stack entry.
                        transaction.replace(findViewById<FrameLayout>(R.id.tile_fullscreen_container).id, FullscreenWebViewTileFragment()).addToBackStack("web").commit()
                    }
                    findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
                }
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
                            // Clicking inside the connect fragment calls goBack on the activity.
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
                ActionType.GO_TO_PLAY_MARKET -> {
                    val appPackageName = packageName // getPackageName() from Context or Activity object
                    try {
                        // Tries the store app's market scheme first. If no activity handles it,
                        // the same page opens through the https store URL.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                    } catch (anfe: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                    }
                }
                ActionType.PDF, ActionType.PLAY_MOVIE_REPEATEDLY, ActionType.PLAY_MOVIE, ActionType.PLAY_MOVIE_DIRECTLY,
                ActionType.DISPLAY_TILE, ActionType.PLAY_MOVIE_CLOSE, ActionType.TBD -> {
                    Log.d("actionType", tile?.action?.actionType.toString())
                    // Any tile view earlier added to the root layout from a menu item is removed
                    // before a movie or tile action runs, so at most one stays attached.
                    if (tileFromMenuItem != null) {
                        findViewById<RelativeLayout>(R.id.rel0layout).removeView(tileFromMenuItem)
                        tileFromMenuItem = null
                    }
                    when (tile?.action?.actionType) {
                        ActionType.PLAY_MOVIE_REPEATEDLY, ActionType.PLAY_MOVIE, ActionType.PLAY_MOVIE_DIRECTLY,
                        ActionType.PLAY_MOVIE_CLOSE -> {
                            (findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).removeCallbacks()
                            // The layout manager callbacks and the background changer are stopped
                            // first, so neither runs again while a movie tile takes over.
                            handler?.removeCallbacks(beckgroundChangerRunnable)

                            // Chooses how to cover the screen before the player is released. An
                            // image background is re-applied through the background changer, while
                            // a video background falls back to the logo drawable.
                            val extantion = FileSystemUtilites.getFileExtention(DataManager.config.value!!.template.body.backgroundImagePath)
                            if (!isVideoExtantion(extantion)) {
                                iconWithTextBackgroundChanger(DataManager.config.value!!.template.body).run()
                                // After 900 ms the player is released and hidden, and isRelesed is
                                // set so other code knows the player instance is gone. The static
                                // image view is then shown.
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
                ActionType.OPEN_URL -> {
                    cleanActivityForDysplay()
                    val bundle = Bundle()
                    // The localized action text is passed to the web fragment under the "url"
                    // argument.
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
                ActionType.DISPLAY_SCREEN -> {
                    var animationCompleted = false
                    // A plain screen change runs the same hide, record and rebuild sequence as the
                    // tech login, with no check beforehand.
                    animateScrollGone(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animator: Animator) {

                        }

                        // animationCompleted is set only after the menu is shown again and the new
                        // screen's items are loaded.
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
                    // All other action types go to the application's tile activator. Nothing
                    // happens if app is null.
                    app?.tileActivator?.activateTile(this, tile)
                }
            }
        }
    }
}
