package com.bradabex.viggoandroidtvlauncher.ui.home

import android.animation.Animator
import android.content.IntentFilter
import android.os.Handler
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.view.BradabexGreetingText
import com.bradabex.viggoandroidtvlauncher.view.BradabexNewsView
import com.bradabex.viggoandroidtvlauncher.view.BradabexSystemInfoView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithVideoView
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel

class HomeFragment : BaseFragment<MainViewModel>() {

    private var savedPosition: Int = 0
    internal var flipping = false
    internal var multipler: Int = 0
    private var isUp = true
    companion object {
        /**
         * Shared by all instances. It is set only through setIsRelesed.
         */
        var isRelesed = false
        var TAG = "BradabexScrollMainActivity"
        fun setIsRelesed(relesed: Boolean) {
            isRelesed = relesed
        }
        fun removeTileFromMenuItem() {

        }

    }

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
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. onResume registers these only when no menu tile is shown and the last
            // child fragment is not a BaseTileFragment, so the catch covers pauses after a skipped
            // registration.
            requireActivity().unregisterReceiver(weatherUIUpdateReceiver)
            requireActivity().unregisterReceiver(showDialogReceiver)
            requireActivity().unregisterReceiver(newMessageReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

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
                    // A top history entry with first == 0 shows the menu helper and news and hides
                    // the down indicator. Any other entry, or an empty history, gives the reverse.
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

                    // These receivers are registered only on this path. onPause unregisters them
                    // unconditionally.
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
            // The news view is deactivated before being activated with the current value. Nothing
            // happens while the news value is null.
            requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).deactivate()
            requireView().findViewById<BradabexNewsView>(R.id.main_activity_news).activate(it)
            Log.w("TranslationService", "HomeFragment A C T I V A T E NEWS")
        }

    }

    internal fun onFoodOrderBackPressed(webView: WebView) {
        Log.e("NDKJDNK", "LKSL ")
        // The className result is ignored. The close step just runs after this script has
        // finished.
        webView.evaluateJavascript("document.activeElement.className") {
            closeFoodOrderMenu(webView)
        }
    }

    internal fun closeFoodOrderMenu(webView: WebView) {
        // evaluateJavascript returns the result JSON-encoded, so a numeric length of zero arrives
        // as the string "0".
        webView.evaluateJavascript("document.getElementsByClassName(\"content-overlay\").length") { overlayCount ->
            if (overlayCount != "0") {
                // Only the first overlay is clicked, and only when at least one exists.
                webView.evaluateJavascript("document.getElementsByClassName(\"content-overlay\")[0].click()", null)
            }
        }
    }

    private fun goBackOneScreen() {
        var animationComplited = false
        requireView().findViewById<BradabexSystemInfoView>(R.id.systemInfoView).visibility = View.GONE
        Log.d("MYLOG", "savedPosition = $savedPosition")
        if (ScreensManager.screenHistory != null) {
            var sh = ScreensManager.screenHistory?.value
            if (sh != null) {
                sh.map.forEach { (t, s) -> Log.d("Screens", " sh.map = " + t.toInt() + " " + s) }
                if (sh.size() > 1) {
                    // This only runs when more than one screen is in history, so there is always
                    // an entry left to return to.
                    animateScrollGone(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                            // flipping stays true until animateScrollShow clears it 200 ms after
                            // the end, or until a cancel clears it at once.
                            flipping = true
                            ScreensManager.removeTopScreenfromHistory() // pop screens
                            // The player is paused as the scroll-out starts, so the old screen's
                            // video does not play during the transition.
                            if (requireView().findViewById<View>(R.id.player_view) != null)
                                if (requireView().findViewById<PlayerView>(R.id.player_view).player != null) {
                                    requireView().findViewById<PlayerView>(R.id.player_view).player?.playWhenReady =
                                            false

                                }
                        }


                        override fun onAnimationEnd(animator: Animator) {
                            animationComplited = true
                            // pop() is called twice here and each result is used separately. The
                            // first gives the screens key and the second gives the argument. A
                            // null from either call throws at !!.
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


    internal fun animateScrollShow(isUp: Boolean) {
        // multipler is +1 for up and -1 for down.
        multipler = if (isUp) 1 else -1
        // Handler() binds to the calling thread's looper, so the flag is cleared on that thread
        // after 200 ms.
        Handler().postDelayed({ flipping = false }, 200)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Log.d(TAG, "onLowMemory")
    }

    private var isBackground = false
    private var displayNews = false
    private var backgroungChanger: Runnable? = null
    private var handler: Handler? = null

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop")
        backgroungChanger?.let {
            handler?.removeCallbacks(it)
        }


        // isRelesed is in the companion object, so every HomeFragment sees that this player was
        // released.
        exoPlayer?.let {
            it.release()
            setIsRelesed(true)
        }
        // onPause normally removes the tile first and nulls it, so this only acts if it is still
        // set.
        if (tileFromMenuItem != null && tileFromMenuItem is BradabexTileViewWithVideoView) {
            (tileFromMenuItem as BradabexTileViewWithVideoView).deactivate()
            requireView().findViewById<RelativeLayout>(R.id.rel0layout).removeView(tileFromMenuItem)
            tileFromMenuItem = null
        }

    }


    internal var exoPlayer: SimpleExoPlayer? = null

    internal var tileFromMenuItem: BradabexTileView? = null

}
