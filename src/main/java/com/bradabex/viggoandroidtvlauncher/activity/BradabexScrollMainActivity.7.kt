package com.bradabex.viggoandroidtvlauncher.activity

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.IntentFilter
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.view.BradabexGreetingText
import com.bradabex.viggoandroidtvlauncher.view.BradabexNewsView
import com.bradabex.viggoandroidtvlauncher.view.BradabexSystemInfoView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithVideoView
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

class BradabexScrollMainActivity : BaseActivity<MyViewModel>() {

    companion object {

        var isRelesed = false

        fun setIsRelesed(b:Boolean) {
            isRelesed = b
        }

        var TAG = "BradabexScrollMainActivity"

        fun removeTileFromMenuItem() {
        }

    }

    private var savedPosition = 0
    private var isBackground = false
    internal var tileFromMenuItem: BradabexTileView? = null

    internal var exoPlayer: SimpleExoPlayer? = null

    private var displayNews = false


    fun onFoodOrderBackPressed(webView: WebView) {
        Log.e("NDKJDNK", "LKSL ")
        // The first script's result is only logged; closeFoodOrderMenu runs from its callback, so
        // it runs after that script returns.
        webView.evaluateJavascript("document.activeElement.className",
                { s ->
                    Log.e("lkddddddd", s.toString())
                    closeFoodOrderMenu(webView)
                })

    }

    internal var handler: Handler? = null
    internal var multipler = 0

    /**
     * The script result arrives as a string; the active element is hidden only when exactly one
     * "content-overlay" element exists.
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

    private var backgroungChanger: Runnable? = null



    fun animateScrollShow(isUp: Boolean) {

        // The sign flips the direction of the ll_scroll_translate offset.
        multipler = if (isUp) 1 else -1
        // Waits 200 ms before reading the RecyclerView layout, then animates for 300 ms.
        Handler().postDelayed(
                {
                    val llView = findViewById<LinearLayout>(R.id.ll)
                    val position = findViewById<RecyclerView>(R.id.lineup_selection)
                            .findViewHolderForAdapterPosition(3)?.itemView?.top ?: 0

                    // Translates from the top of the item at adapter position 3, or from 0 when
                    // that holder is not laid out. With top 120 and ll_scroll_translate 40, isUp
                    // goes 120 to 160 and otherwise 120 to 80.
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

    internal var flipping = false

    private var isUp = true


    private fun goBackOneScreen() {
        var animationCompleted = false
        findViewById<BradabexSystemInfoView>(R.id.systemInfoView).visibility = View.GONE

        Log.d("MYLOG", "savedPosition = " + savedPosition)


        ScreensManager.screenHistory?.value?.let { sh ->

            for (q in sh.map)
                Log.d("Screens", " sh.map = " + q.first + " " + q.second)

            // With one entry or fewer there is no previous screen, so nothing animates and the
            // history is left unchanged.
            if (sh.size() > 1) {

                // Flip the current menu out, then load the previous screen from history and flip it back in
                animateScrollGone(object :Animator.AnimatorListener{
                    override fun onAnimationRepeat(animator: Animator) {

                    }

                    // Pops history twice: the first entry's id selects the tile list from
                    // ScreensManager.screens and the second entry's id goes to updateMenuList.
                    // Either `!!` throws if the history has too few entries.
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

                    // The top screen is removed from history as the flip-out starts, before
                    // onAnimationEnd reads the history.
                    override fun onAnimationStart(animator: Animator) {
                        flipping = true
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
        if (tileFromMenuItem != null && tileFromMenuItem is BradabexTileViewWithVideoView) {
            (tileFromMenuItem as BradabexTileViewWithVideoView).deactivate()
            findViewById<RelativeLayout>(R.id.rel0layout)
                    .removeView(tileFromMenuItem)
            tileFromMenuItem = null
        }
        // Receivers are registered only on some onResume paths, and unregistering one that is not
        // registered throws, so the exception is caught here.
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

            if(tileFromMenuItem == null){
                // frags.last() throws on an empty fragment list; the catch below absorbs it and
                // skips the UI and receiver setup.
                supportFragmentManager.fragments.let { frags ->
                    if (frags.last() !is BaseTileFragment){
                        findViewById<ConstraintLayout>(R.id.buttomBar).visibility = View.VISIBLE
                        // A top history id of 0 shows the menu helper and news, and any other id
                        // shows the down indicator instead.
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


                        // Dynamic objects and receivers start only when no menu tile is open and
                        // the top fragment is not a BaseTileFragment.
                        activateDynamicObjects()
                        this.registerReceiver(weatherUIUpdateReceiver, IntentFilter(Settings.INTENT_UI_WEATHER_UPDATE))
                        this.registerReceiver(showDialogReceiver, IntentFilter(Settings.INTENT_SHOW_DIALOG))
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The news view is deactivated and then reactivated with the current news value on every
        // resume, whatever the branch above did.
        val dataHolder = DataManager.news.value

        if (dataHolder != null) {
            findViewById<BradabexNewsView>(R.id.main_activity_news).deactivate()
            findViewById<BradabexNewsView>(R.id.main_activity_news).activate(dataHolder)
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop")
        // Removes a pending background change so it cannot run while the activity is stopped.
        if (backgroungChanger != null && handler != null) handler!!.removeCallbacks(backgroungChanger as Runnable)
        if (exoPlayer != null) {
            exoPlayer!!.release()
            // The flag lives in the companion object, so it is shared by every instance of this
            // activity.
            setIsRelesed(true)
        }
        // A video tile is removed in onPause as well; once removed, the field is null here and
        // this block is skipped.
        if (tileFromMenuItem != null && tileFromMenuItem is BradabexTileViewWithVideoView) {
            (tileFromMenuItem as BradabexTileViewWithVideoView).deactivate()
            findViewById<RelativeLayout>(R.id.rel0layout)
                    .removeView(tileFromMenuItem)
            tileFromMenuItem = null
        }

    }



}
