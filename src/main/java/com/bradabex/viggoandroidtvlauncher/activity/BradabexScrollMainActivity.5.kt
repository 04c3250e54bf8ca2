package com.bradabex.viggoandroidtvlauncher.activity

import android.animation.Animator
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.utilities.WeatherUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexDateText
import com.bradabex.viggoandroidtvlauncher.view.BradabexDigitalClock
import com.bradabex.viggoandroidtvlauncher.view.BradabexGreetingText
import com.bradabex.viggoandroidtvlauncher.view.BradabexNewsView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTextView
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

class BradabexScrollMainActivity : BaseActivity<MyViewModel>() {

    companion object {
        var TAG = "BradabexScrollMainActivity"
        var isRelesed = false

        fun setIsRelesed(b: Boolean) {
            isRelesed = b
        }

        fun removeTileFromMenuItem() {}
    }

    private val linearSnapHelper = LinearSnapHelper()
    var handler: Handler? = null
    private var backgroungChanger: Runnable? = null
    private var isBackground = false
    private var displayWelcome = false
    private var displayTime = false
    private var displayNews = false
    var exoPlayer: SimpleExoPlayer? = null
    var multipler = 0

    internal fun updateMenuList(isBack: Boolean, imgList2: List<Tile?>, screenId: Int) {
        try {
            val adapter = SampleAdapter(imgList2, baseContext)
            adapter.setOnClick { p1, _, _ -> viewModel.setGoToTile(p1) }

            findViewById<RecyclerView>(R.id.circle_recicler_view).adapter = adapter

            val sortedLocations = DataManager.config.value?.screens?.get(screenId)?.locations?.sortedWith(compareBy { it.scrollIndex })
            // An empty or missing locations list makes get(0) or the !! below throw. The catch at
            // the end of this method absorbs that, and the menu is left without a scroll position.
            val centerId = sortedLocations?.get(0)?.tileId
            var edition = 0
            sortedLocations!!.forEach {
                Log.d("mscroll",  "sortedLoc = ${it.scrollIndex}")
            }
            Log.d("mscroll",  "centerid= $centerId")
            // edition stays 0 when no tile matches centerId. If several tiles match, the last
            // index wins.
            imgList2.forEachIndexed(){
                    index, tile ->
                Log.d("mscroll",  "mImgList.id = ${tile?.id}")

                if (tile?.id == centerId){
                    edition = index
                    Log.d("mscroll",  "iter = $edition")
                }
            }
            // SnapHelper returns early when attached to the same RecyclerView again, so repeated
            // calls are harmless.
            linearSnapHelper.attachToRecyclerView(findViewById(R.id.circle_recicler_view))

            // half is the rounded midpoint of the adapter. For example, 1001 items give
            // round(500.5) = 501.
            findViewById<RecyclerView>(R.id.circle_recicler_view).adapter?.let { menuAdapter ->
                // middle of the (virtually endless) adapter
                val half = Math.round(menuAdapter.itemCount.toFloat() / 2)
                Log.d(TAG, "recyclerView?.adapter?.itemCount?.div(2) = ${findViewById<RecyclerView>(R.id.circle_recicler_view).adapter?.itemCount?.div(2)}, will scroll to $half")
                // Lists under 7 tiles are not centred in the repeated adapter; they scroll
                // straight to the raw index or the saved position.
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
                    // In this branch the history stack has already been popped once, so a back
                    // navigation restores the position stored in the second entry.
                    if(isBack){
                        (ScreensManager.screenHistory.value)?.pop()?.second?.let {
                            findViewById<RecyclerView>(R.id.circle_recicler_view).scrollToPosition(it)
                        }
                    } else {
                        // For 7 or more tiles, subtracting half.rem(size) moves to the start of a
                        // full tile cycle near the middle, then shifts by edition-3. With 1000
                        // items, 8 tiles and edition 5: 500 - 4 + 2 = 498.
                        findViewById<RecyclerView>(R.id.circle_recicler_view).scrollToPosition(half-(half.rem(imgList2.size)) + (edition-3))
                        Log.d("mscroll","it-(it.rem(mImgListFiles.size)) = ${(half-(half.rem(imgList2.size)))} (edition-3) = ${(edition-3)}")
                    }
                }

                // The 10 ms delay lets the new adapter lay out first. The cast requires
                // CustomLayoutManager, and this Runnable runs outside the try block. Nothing is
                // posted while handler is null.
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

    private fun loadWeatherInfo() {
        Log.d(TAG, "start loadWeatherInfo()")
        val weatherObj = DataManager.weather.value

        // INVISIBLE keeps the header's layout space while no weather data exists.
        if (weatherObj == null) {
            Log.d(TAG, "weatherObject == null")
            findViewById<ImageView>(R.id.cloud).visibility = ImageView.INVISIBLE
            findViewById<BradabexTextView>(R.id.tvHeaderWeather).visibility = ImageView.INVISIBLE
        } else {
            Log.d(TAG, "weatherObject != null")
            findViewById<ImageView>(R.id.cloud).visibility = ImageView.VISIBLE
            findViewById<BradabexTextView>(R.id.tvHeaderWeather).visibility = ImageView.VISIBLE

            val weatherIconResourceId = WeatherUtils.getWeatherIcon(weatherObj.condition)
            // A non-positive id means there is no icon for the condition. The cloud is then GONE,
            // unlike the INVISIBLE used when there is no weather at all.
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

            // A false preference selects Celsius values, and true selects Fahrenheit.
            if (!Preferences.getTemperatureUnits(this)) {
                findViewById<BradabexTextView>(R.id.tvHeaderWeather).text = String.format(getString(R.string.format_weather), weatherObj.highC, weatherObj.lowC, getString(R.string.title_celsius))
            } else {
                findViewById<BradabexTextView>(R.id.tvHeaderWeather).text = String.format(getString(R.string.format_weather), weatherObj.highF, weatherObj.lowF, getString(R.string.title_fahrehneit))
            }

            Log.d(TAG, "end loadWeatherInfo()")
        }
    }

    /**
     * Only widgets enabled by the display flags are started. News starts only once DataManager
     * already holds a value.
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
     * Safe calls let deactivation run even when a view is absent from the current layout.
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

    internal fun animateScrollGone(endAbim: Animator.AnimatorListener, fromLeft: Boolean) {
        // The sign of multipler decides whether the menu tips forward (+90°) or backward (-90°)
        // around the X axis.
        if(fromLeft) multipler = 1 else multipler = -1
        // ViewPropertyAnimator.withLayer exists only from API 16. Older devices run the same
        // animation without a hardware layer.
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
        // Pending runnables are removed so none runs against the destroyed activity.
        backgroungChanger?.let { handler?.removeCallbacks(it) }

        if (exoPlayer != null) {
            exoPlayer!!.release()
            setIsRelesed(true)
        }

        try {
            // unregisterReceiver throws if the receiver was never registered, which is why the
            // call is wrapped.
            unregisterReceiver(broadcastReceiverNetflix)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun cleanActivityForDysplay(){
        findViewById<ConstraintLayout>(R.id.buttomBar).visibility = (ConstraintLayout.GONE)
        findViewById<ConstraintLayout>(R.id.tvIndecatorDown).visibility = (ConstraintLayout.GONE)
        findViewById<View>(R.id.use_menu_halper).visibility = (ViewGroup.GONE)
        findViewById<ConstraintLayout>(R.id.tvIndecator).visibility = (ConstraintLayout.GONE)

        findViewById<BradabexGreetingText>(R.id.txtgreeting).visibility = (TextView.GONE)
        findViewById<BradabexNewsView>(R.id.main_activity_news).visibility = (BradabexNewsView.GONE)
        findViewById<TextView>(R.id.txtguestname).visibility = (BradabexNewsView.GONE)
    }

}
