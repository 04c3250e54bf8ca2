package com.bradabex.viggoandroidtvlauncher.ui.home

import android.os.Build
import android.util.Log
import android.view.KeyEvent
import android.webkit.ValueCallback
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearSnapHelper
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.DetaledWeatherFragment
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.view.BradabexMessagesTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileForecast
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewMoreLanguage
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithVideoView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithWebBrowser
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel

class HomeFragment :
        BaseFragment<MainViewModel>() {

    companion object {
        private var TAG = "BradabexScrollMainActivity"
    }

    private var popupParental: BradabexParentalControlPopupView? = null
    var tileFromMenuItem: BradabexTileView? = null

    val linearSnapHelper = LinearSnapHelper()

    internal fun andSetScreenIDFromBundle() {
        ScreensManager.addScreenToHistory(0, null)
    }

    /**
     * Routes a key by the open tile in tileFromMenuItem. Returns true or false when this fragment
     * handles the key itself, otherwise whatever the base class returns. Branch order matters:
     * earlier checks end dispatch before later ones.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean? {
        Log.d(TAG, "dispatchKeyEvent(event: $event)")
        // Any exception in the back handling is only printed, and dispatch goes on to the checks
        // below.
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
                            // On a web-browser tile not shown as IFRAME, Back goes through the
                            // back icon's click handler, so both paths close the tile the same
                            // way.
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
        // A BaseTileFragment on top of the child stack gets every key through the base class,
        // before any tile-specific handling below.
        var currentFragment = childFragmentManager.fragments.lastOrNull()
        when (currentFragment) {
            is BaseTileFragment  -> {
                return super.dispatchKeyEvent(event)
            }
        }

        // Forecast and video tiles never reach the web-view or DPAD_CENTER handling below.
        when (tileFromMenuItem) {
            is BradabexTileForecast -> {
                var currentFragment = childFragmentManager.fragments.lastOrNull()
                when (currentFragment) {
                    is DetaledWeatherFragment -> {
                        if (event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            // In the detailed weather screen, DPAD_CENTER returns false for both
                            // down and up unless the back icon has focus.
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


        try {
            if (event != null) {
                if (event.keyCode != KeyEvent.KEYCODE_BACK) {
                    // evaluateJavascript is asynchronous. The callback runs after this method has
                    // returned, so it cannot change the result of this dispatch.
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
        // The O-and-above and N_MR1-and-below blocks cover disjoint API ranges, so at most one of
        // the two pairs runs for a given key.
        if ((event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && event.action == KeyEvent.ACTION_DOWN) {
            Log.d(TAG, "dispatchKeyEvent KEYCODE_DPAD_CENTER")
            if (tileFromMenuItem != null) {
                Log.d(TAG, "dispatchKeyEvent tileFromMenuItem != null")
                if (tileFromMenuItem is BradabexMessagesTileView) {
                    Log.d(TAG, "dispatchKeyEvent tileFromMenuItem is BradabexMessagesTileView")
                    (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(event.keyCode, event)
                }else if(tileFromMenuItem is BradabexTileViewWithWebBrowser) {
                    // On a web-browser tile, only a focused view with a click listener is clicked,
                    // and the key still falls through to the base class.
                    if (activity?.currentFocus?.hasOnClickListeners()!!) {
                        activity?.currentFocus?.performClick()
                    }
                } else if (tileFromMenuItem is BradabexTileViewMoreLanguage) {
                    Log.d(TAG, "dispatchKeyEvent BradabexTileViewMoreLanguage ${activity?.currentFocus?.hasOnClickListeners()}")
                    activity?.currentFocus?.performClick()
                    // The More Language tile is clicked directly and never reaches the base class.
                    return false
                }

            }
            else {
                Log.d(TAG, "dispatchKeyEvent else")
                // With no tile open and no parental popup, centre-press moves forward and shows
                // the pressed state: the up arrow is dimmed to 0.2 alpha and the indicator is set
                // pressed.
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
                // The release of centre is handled as a DPAD_UP key-up with a null event, so
                // onKeyUp must accept a null event.
                onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null)
                return false
            }
        }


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

        // On O and above, ACTION_MULTIPLE events with KEYCODE_UNKNOWN return false without
        // reaching the base class.
        if (event?.keyCode == KeyEvent.KEYCODE_UNKNOWN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && event.action == KeyEvent.ACTION_MULTIPLE) {
            return false
        }

        // KEYCODE_8 returns false on O and above for both press and release.
        if (event?.keyCode == KeyEvent.KEYCODE_8 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false
        }


        return super.dispatchKeyEvent(event)
    }

}
