package com.bradabex.viggoandroidtvlauncher.activity

import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.webkit.ValueCallback
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.DetaledWeatherFragment
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.utilities.TileUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexMessagesTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileForecast
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewMoreLanguage
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithVideoView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithWebBrowser
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

// This file is one slice of the activity class. It handles the screen id taken from the
// launching intent, routes key events to the focused tile and sets the display scale.
// Used here, declared in other parts:
//   override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean
//   private fun moveForward()
class BradabexScrollMainActivity : BaseActivity<MyViewModel>() {

    companion object {
        private var TAG = "BradabexScrollMainActivity"
    }

    /**
     * While this is set, the centre key skips the screen advance and the onKeyUp call below.
     */
    private var popupParental:BradabexParentalControlPopupView? = null
    /**
     * The concrete type of this tile decides how dispatchKeyEvent routes keys. When it is null, a
     * centre press advances the screen.
     */
    var tileFromMenuItem: BradabexTileView? = null


    /**
     * A missing bundle or a blank screenId both record screen 0 in the history.
     */
    fun andSetScreenIDFromBundle() {
        var extras = intent.extras
        Log.d("ScreenManager", "andSetScreenIDFromBundle ${intent.extras} , ${extras?.getString("screenId")}")
        if (extras != null) {
            var id = extras?.getString("screenId")
            if (id == null || id.isEmpty()) {
                ScreensManager.addScreenToHistory(0, null)
            } else {
                // A non-numeric id makes toInt() throw NumberFormatException, which is not caught
                // here.
                ScreensManager.addScreenToHistory(id.toInt(), null)
            }
        } else {
            ScreensManager.addScreenToHistory(0, null)
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {

        Log.d(TAG, "dispatchKeyEvent(event: $event)")

        // This block only reads the key. Apart from the Back case, its exceptions are printed and
        // dispatch goes on.
        try {
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        Log.i("backiconBack", "tileFromMenuItem = ${tileFromMenuItem?.tileTitle}")
                        Log.i("backiconBack", "tileFromMenuItem?.displayType = ${tileFromMenuItem?.displayType}")
                        Log.i("backiconBack", "tileFromMenuItem?.tile?.tileType = ${tileFromMenuItem?.tile?.tileType}")

                        if (tileFromMenuItem != null) {
                            // For web browser tiles not shown as IFRAME, Back acts as a click on
                            // the back icon and is consumed. All other tiles let Back continue
                            // below.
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
            e.printStackTrace()
        }


        // Throws NoSuchElementException if no fragment is attached. A tile fragment on top
        // receives every key through default dispatch.
        if (supportFragmentManager.fragments.last() is BaseTileFragment)
            return super.dispatchKeyEvent(event)

        if (tileFromMenuItem != null)
        {
            // Inside the weather detail fragment, a centre press is swallowed unless the back icon
            // has focus. Every other forecast key is dispatched normally.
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
            if (event.keyCode != KeyEvent.KEYCODE_BACK) {
                try {
                    if (tileFromMenuItem != null)
                    {
                        // The script result arrives asynchronously, after this key has already
                        // been dispatched. If the page's focused element sits in the product
                        // modal, focus is moved to the first minus button.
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


            // On API 26 and up, a centre press is routed by the tile type. With no tile and no
            // parental popup, it advances the screen, dims the up arrow to 0.2 alpha and marks the
            // indicator pressed. It then returns false so the views never receive the key.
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
                         // Only a focused view with a click listener is clicked.
                         if (currentFocus?.hasOnClickListeners()!!)  currentFocus?.performClick()
                        }
                     else if (tileFromMenuItem is BradabexTileViewMoreLanguage) {
                         Log.d(TAG, "dispatchKeyEvent BradabexTileViewMoreLanguage ${currentFocus?.hasOnClickListeners()}")
                         // The click is made directly, and false stops the same press from
                         // reaching the view again.
                         currentFocus?.performClick()
                         return false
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
            else if (event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER &&  android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && event?.action == KeyEvent.ACTION_UP) {

                if (popupParental == null ) {
                    onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null)

                    return false
                }
            }

            // Below API 26 only the messages tile gets the centre press; web browser and language
            // tiles fall through to default dispatch.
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

            // On API 26 and up, ACTION_MULTIPLE events with KEYCODE_UNKNOWN are dropped.
            if (event?.keyCode == KeyEvent.KEYCODE_UNKNOWN && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && event?.action == KeyEvent.ACTION_MULTIPLE)
            {
                return false
            }

            // KEYCODE_8 is dropped on API 26 and up for both down and up.
            if (event?.keyCode == KeyEvent.KEYCODE_8 && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
            {
                return false
            }
        }

        return super.dispatchKeyEvent(event)


    }

    private fun setScale() {
        Log.d(TAG, "setScale()")

        // Configure layout for different screen sizes
        val ScreenW = TileUtils.getScreenWidth(applicationContext)
        Log.d(TAG, "ScreenW = $ScreenW")
        // Scale is the screen width over a 1920 reference. For example, 1280 gives about 0.667 and
        // 3840 gives 2.0.
        var scale = ScreenW.toDouble() / 1920
        Log.d(TAG, "scale = $scale")
        TViiiiApplication.setScale(scale)
    }

}
