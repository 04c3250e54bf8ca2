package com.bradabex.viggoandroidtvlauncher.ui.home

import android.animation.Animator
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.activity.BradabexM3UActivity2
import com.bradabex.viggoandroidtvlauncher.activity.BradabexRegistrationToBackendActivity
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.ForecastTileTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.FullscreenWebViewTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.LgConnectTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.MessagesTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.MoreLanguagesTileTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.WebTvTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.LocaleManager
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model.NetflixReminderModel
import com.bradabex.viggoandroidtvlauncher.`object`.Action.ActionType
import com.bradabex.viggoandroidtvlauncher.parental_control.ParentalControlPopup
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.service.BradabexAccessibilityService
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.utilities.FileSystemUtilites
import com.bradabex.viggoandroidtvlauncher.utilities.MultilangUtils
import com.bradabex.viggoandroidtvlauncher.utilities.Bradabex
import com.bradabex.viggoandroidtvlauncher.utilities.BradabexParamUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexGreetingText
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexSystemInfoView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel
import org.jetbrains.anko.doAsyncResult

class HomeFragment : BaseFragment<MainViewModel>() {
    companion object {
        var TAG = "BradabexScrollMainActivity"

        /**
         * Set to true once the home player has been released after a movie tile starts.
         */
        var isRelesed = false

        fun setIsRelesed(isRelesed: Boolean) {
            Companion.isRelesed = isRelesed
        }

        fun removeTileFromMenuItem() {}
    }

    private var displayWelcome = false
    private var flipping = false
    private var popupParental: BradabexParentalControlPopupView? = null
    private var accessibilityDialog: AlertDialog? = null
    private var exoPlayer: SimpleExoPlayer? = null
    private var app: TViiiiApplication? = null

    /**
     * Holds folded carousel positions in click order. Each flip appends at least one entry.
     */
    var history: MutableList<Int> = mutableListOf()
    var tileFromMenuItem: BradabexTileView? = null

    // Handles a click on the centre carousel item and dispatches on the tile's action type.
    fun centerItemClicked(view: View?, isUp: Boolean) {
        Log.d(TAG, "mCustomRecyclerViewIsHardwareAccilirated ${requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)!!.isHardwareAccelerated}")

        val tile =
            (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).findTileByPosition(requireView().findViewById(R.id.circle_recicler_view), requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(view!!))
        var action: String? = null

        if (tile != null) {
            Log.d("backiconBack", "centerItemClicked: tile = ${tile.tileType}")
            tile.action?.actionParam?.getLocalizedText(requireContext())?.let { action = it }
            Log.d(TAG, "center Item action = $action action tipe = ${tile.action?.actionType}")
            Log.d(TAG, "v = $view")
            // After preparation, action holds a screen id for DISPLAY_SCREEN and OPEN_TECH_LOGIN,
            // and a locale for CHANGE_LANGUAGE.
            action = BradabexParamUtils.prepareBradabexText(requireContext(), action)

            when (val actionType = tile.action?.actionType) {
                ActionType.DISPLAY_SCREEN -> {
                    var animationComplited = false

                    animateScrollGone(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                            // Adapter positions are folded around 3 into a distance, so positions
                            // 1 and 5 both give 2, and 3 gives 0. The same value goes to both the
                            // shared screen history and the local history.
                            val position = Math.abs(view?.let { requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(it) }!! - 3)
                            val screenHistory = ScreensManager.screenHistory?.value
                            screenHistory?.putValueToTop(position)
                            history.add(position)
                            // action must parse as an integer screen id here and in
                            // onAnimationEnd. A null or non-numeric action throws
                            // NumberFormatException inside the animator callback.
                            ScreensManager.addScreenToHistory(Integer.parseInt(action), null)
                            flipping = true
                            requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                            if (requireView().findViewById<PlayerView>(R.id.player_view) != null && requireView().findViewById<PlayerView>(R.id.player_view).player != null) {
                                requireView().findViewById<PlayerView>(R.id.player_view).player?.setPlayWhenReady(false)
                            }
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            animateScrollShow(true)
                            animationComplited = true

                            if (ScreensManager.getScreens() != null && ScreensManager.getScreens()!!.get(Integer.parseInt(action)) != null) {
                                updateMenuList(false, ScreensManager.getScreens()!!.get(Integer.parseInt(action))!!, Integer.parseInt(action))
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            // Only a cancel clears flipping in this listener. onAnimationEnd
                            // leaves it set.
                            flipping = false
                            Log.d("MyLog", "cancled")
                        }

                        override fun onAnimationRepeat(animation: Animator) {}
                    }, isUp)
                }
                // This type is matched here so it never reaches the tile activator in the else
                // branch.
                ActionType.CLEAR_HIST_POP_UP -> {}
                ActionType.PDF, ActionType.PLAY_MOVIE_REPEATEDLY, ActionType.PLAY_MOVIE, ActionType.PLAY_MOVIE_DIRECTLY, ActionType.DISPLAY_TILE, ActionType.PLAY_MOVIE_CLOSE, ActionType.TBD -> {
                    Log.d("actionType", actionType.toString())
                    // Any tile added from a menu item is removed from rel0layout before another
                    // tile is activated.
                    if (tileFromMenuItem != null) {
                        requireView().findViewById<RelativeLayout>(R.id.rel0layout).removeView(tileFromMenuItem)
                        tileFromMenuItem = null
                    }
                    when (actionType) {
                        ActionType.PLAY_MOVIE_REPEATEDLY, ActionType.PLAY_MOVIE, ActionType.PLAY_MOVIE_DIRECTLY, ActionType.PLAY_MOVIE_CLOSE -> {
                            (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).removeCallbacks()
                            // The pending background change is cancelled first, so it cannot
                            // overwrite the background chosen below.
                            handler?.removeCallbacks(beckgroundChangerRunnable)
                            // DataManager.config must already hold a value, or !! throws. A
                            // non-video background path runs the background changer once, right
                            // now. A video path falls back to the logo drawable.
                            if (!isVideoExtantion(FileSystemUtilites.getFileExtention(DataManager.config.value!!.template.body.backgroundImagePath))) {
                                iconWithTextBackgroundChanger(DataManager.config.value!!.template.body).run()
                            } else {
                                loadImageIntoBackground(resources.getDrawable(R.drawable.viggologo))
                            }

                            // The player is released and isRelesed is raised 900 ms later, on the
                            // fragment handler. After that the player view is hidden and the
                            // relback image is shown in its place.
                            handler?.postDelayed({
                                exoPlayer?.release()
                                setIsRelesed(true)
                                requireView().findViewById<PlayerView>(R.id.player_view)?.visibility = View.INVISIBLE
                                requireView().findViewById<ImageView>(R.id.relback).visibility = View.VISIBLE
                            }, 900)
                        }
                        else -> {}
                    }
                    // Tile activation runs through anko's doAsyncResult on a background executor.
                    // context is null if the fragment has detached by then.
                    doAsyncResult {
                        app?.tileActivator?.activateTile(context, tile)
                    }
                }
                ActionType.START_WEB_TILE -> {
                    cleanActivityForDysplay()

                    childFragmentManager.apply {
                        // A new tile fragment is committed only when the top child fragment is not
                        // already a BaseTileFragment, so tiles do not stack. The back icon is
                        // still made visible either way.
                        if (fragments?.lastOrNull() !is BaseTileFragment) {
                            // Back-icon focus is turned off while the tile fragment is committed.
                            // For the full-screen web containers nothing here turns it back on.
                            // The tile_container branches restore it after 1000 ms.
                            requireView().findViewById<TextView>(R.id.backicon).isFocusable = false
                            // This replace goes on the "web" back stack so Back pops it. The
                            // tile_container replacements below are not put on the back stack.
                            beginTransaction()
                                .replace(requireView().findViewById<FrameLayout>(R.id.tile_fullscreen_container).id, FullscreenWebViewTileFragment())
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
                            // The delayed call runs only if handler is set. With a null handler
                            // the back icon stays unfocusable.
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
                    // A null rid makes isSupervisor null, and this !! then throws instead of
                    // falling through to the parental popup.
                    if (isSupervisor!!) {
                        Log.d("popup", "!!isSupervisor")
                        popupParental?.dismiss()
                        popupParental = null
                        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        // With no focused view, a new unattached View stands in so currentFocus
                        // never has to be non-null.
                        imm.hideSoftInputFromWindow((requireActivity().currentFocus ?: View(requireContext())).windowToken, 0)

                        // In this branch the position goes into history twice: once here and again
                        // in onAnimationStart.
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
                                // Only the supervisor branch that skips the popup shows the system
                                // info view when the flip ends.
                                requireView().findViewById<BradabexSystemInfoView>(R.id.systemInfoView).visibility = View.VISIBLE

                                if (ScreensManager.getScreens() != null && ScreensManager.getScreens()!!.get(Integer.parseInt(action)) != null) {
                                    updateMenuList(false, ScreensManager.getScreens()!!.get(Integer.parseInt(action))!!, Integer.parseInt(action))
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

                        popupParental =
                            ParentalControlPopup.show(requireContext(), requireView().findViewById<RelativeLayout>(R.id.rel0layout), -2).also { popup ->
                                Log.d("popup", "start")
                                val dismiss = { popup.dismiss() }
                                popup.setTechLoginListener {
                                    // Supervisor status is checked again when the tech-login
                                    // listener fires. If the check still fails, nothing happens
                                    // and the popup stays open.
                                    val isSupervisor = (Preferences.getKeyRid(requireContext())?.contains("bradabex" + Preferences.getKeyWifiMac(requireContext())?.replace(":", "")))

                                    if (isSupervisor!!) {
                                        popupParental?.dismiss()

                                        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                        imm.hideSoftInputFromWindow((requireActivity().currentFocus ?: View(requireContext())).windowToken, 0)

                                        val position = Math.abs(requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(view) - 3)
                                        history.add(position)

                                        animateScrollGone(object : Animator.AnimatorListener {
                                            override fun onAnimationStart(animation: Animator) {
                                                val position = Math.abs(requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(view) - 3)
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

                                                if (ScreensManager.getScreens() != null && ScreensManager.getScreens()!!.get(Integer.parseInt(action)) != null) {
                                                    updateMenuList(false, ScreensManager.getScreens()!!.get(Integer.parseInt(action))!!, Integer.parseInt(action))
                                                }
                                                Log.d("MyLog", "end")
                                            }

                                            override fun onAnimationCancel(animation: Animator) {
                                                flipping = false
                                                Log.d("MyLog", "cancled")
                                            }

                                            override fun onAnimationRepeat(animation: Animator) {}
                                        }, isUp)
                                    }
                                }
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
                                    setOnClick {
                                        // The LG connect tile's click handler returns through this
                                        // fragment's goBack.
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
                    // Device settings are opened with request code 0.
                    startActivityForResult(Intent(android.provider.Settings.ACTION_SETTINGS), 0)
                }
                ActionType.OPEN_URL -> {
                    cleanActivityForDysplay()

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
                    // The language update runs only when action differs from the current locale.
                    // It is posted 200 ms later on the main looper, after the loading dialog has
                    // been created.
                    if (LocaleManager.getInstance().getLocale(requireContext()) != action) {
                        val dialog = createLoadingDialog()
                        if (displayWelcome) {
                            // The greeting view is deactivated only when the welcome greeting is
                            // displayed.
                            requireView().findViewById<BradabexGreetingText>(R.id.txtgreeting)?.deactivate()
                        }
                        android.os.Handler(Looper.getMainLooper()).postDelayed({
                            MultilangUtils.updateLanguageAndRefreshUI(requireContext(), action!!, dialog, lifecycleScope)
                        }, 200)
                    }
                }
                ActionType.GO_TO_PLAY_MARKET -> try {
                    // If the fragment is detached, packageName is null and the URI reads
                    // "id=null".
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

                    // Packages are matched by substring of the action parameter. A null parameter
                    // text makes !! throw before any branch runs.
                    if (tile?.action?.actionParam?.getLocalizedText(requireContext())?.contains("com.cellcom.cellcom_tv")!!) {
                        val launchIntent = Intent(Intent.ACTION_MAIN)
                        launchIntent.setClassName("com.cellcom.cellcom_tv", "com.onoapps.cellcomtv.activities.NonLeanbackLauncherActivity")
                        context?.startActivity(launchIntent)
                    } else if (tile?.action?.actionParam?.getLocalizedText(requireContext())?.contains("com.netflix.ninja")!!) {
                        // With the reminder option on, the app launches only from the dialog's
                        // positive button. Closing the dialog any other way does not open it.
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
                        // Every link in the action chain must be non-null here, or !! throws.
                        Bradabex.launchApp(requireContext(), tile!!.action!!.actionParam!!.getLocalizedText(requireContext())!!)
                    }
                }

                ActionType.SET_BRADABEX_AS_DEFOULT -> {
                    // There are three states. If both the service and the preference are off, the
                    // dialog is shown. If the preference is on, it is cleared. If only the service
                    // is on, the preference is set.
                    if (!Bradabex.isAccessibilityServiceEnabled(requireContext(), BradabexAccessibilityService::class.java) && !Preferences.getAccessibilityEnabled(requireContext())) {
                        try {
                            accessibilityDialog = createAccessibilityDialog(view)
                            accessibilityDialog?.show()
                        } catch (e: Exception) {
                            Log.e("MYEXCEPTIONS", "BradabexHomeActivity.showAlertDialog: " + e.message)
                        }
                    } else if (Preferences.getAccessibilityEnabled(requireContext())) {
                        // The clicked child must be a SampleAdapter.ViewHolderIcon, or the cast
                        // throws ClassCastException. The icon tracks the stored value: unchecked
                        // after clearing, checked after setting.
                        Preferences.setAccessibilityEnabled(requireContext(), false)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_unchacked)
                    } else {
                        Preferences.setAccessibilityEnabled(requireContext(), true)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_chacked)
                    }
                }
                ActionType.TOGGLE_TEMP -> {
                    Log.d(TAG, " setSwitchBG on=${Preferences.getTemperatureUnits(requireContext())}")

                    // A stored value of true shows the Fahrenheit icon and false shows Celsius.
                    // The toggle flips whatever is stored.
                    if (!Preferences.getTemperatureUnits(requireContext())) {
                        Preferences.setTemperatureUnits(requireContext(), true)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.fahrenheit_symbol75)
                    } else {
                        Preferences.setTemperatureUnits(requireContext(), false)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.celsius_symbol75)
                    }

                    // Weather views are told through this broadcast to redraw in the new units.
                    context?.sendBroadcast(Intent(Settings.INTENT_UI_WEATHER_UPDATE))
                }
                ActionType.SET_VOLUME_TO_MAX -> {
                    if (!Preferences.getKeyVolumeToMax(requireContext())) {
                        Preferences.setKeyVolumeToMax(requireContext(), true)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_chacked)
                    } else {
                        Preferences.setKeyVolumeToMax(requireContext(), false)
                        (requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view) as SampleAdapter.ViewHolderIcon).iv.setImageResource(R.drawable.ic_circle_checkbox_unchacked)
                    }
                }
                ActionType.ENABLE_NETFLIX_REMINDER -> {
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
                    val intent = Intent(requireContext(), BradabexM3UActivity2::class.java)
                    // OTT_SERVICE_PROVIDER and GO_TO_FM_SCREEN start the same activity with the
                    // same "tile" and "adPara" extras.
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
     * All delayed work goes through handler?., so nothing is scheduled while it is null.
     */
    var handler: Handler? = null
}
