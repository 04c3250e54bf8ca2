package com.bradabex.viggoandroidtvlauncher.ui.home

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.activator.TileActivator
import com.bradabex.viggoandroidtvlauncher.activity.BradabexM3UActivity2
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.DetaledWeatherFragment
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.view.BradabexMessagesTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileForecast
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewMoreLanguage
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithWebBrowser
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel

class HomeFragment : BaseFragment<MainViewModel>() {

    companion object {
        private var TAG = "BradabexScrollMainActivity"
    }

    /**
     * Null means no parental popup is showing. Each dismissal also clears it, so a later key
     * cannot dismiss it twice.
     */
    private var popupParental: BradabexParentalControlPopupView? = null

    /**
     * Non-null while a tile view is open. Most branches then stop the key here instead of moving
     * the menu.
     */
    internal var tileFromMenuItem: BradabexTileView? = null

    /**
     * Routes remote keys by what is on screen: a child tile fragment, an opened tile view in
     * tileFromMenuItem, the parental popup, or the bare home screen. Any key not matched below
     * reaches the final return true.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

            Log.d(TAG, "onKeyDown(int keyCode, KeyEvent event) keyCode=$keyCode event= $event")

        val fragmentMan = childFragmentManager
        // While a BaseTileFragment is on top, every key returns false; only BACK also runs goBack
        // first.
        if (fragmentMan.fragments.lastOrNull() is BaseTileFragment) {

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                goBack()
            }
            return false
        } else {
            when (keyCode) {

                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER -> {

                    if (tileFromMenuItem != null) {

                        if (tileFromMenuItem is BradabexMessagesTileView) {
                            (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event)
                        } else {
                            // On a language tile, UP returns false while ENTER returns true. A
                            // messages tile gets the key forwarded and then reaches the final
                            // return true.
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && tileFromMenuItem is BradabexTileViewMoreLanguage) {
                                return false
                            }
                            return true
                        }
                    } else {

                        moveForward()
                        // Dims the arrow and presses the indicator as visual feedback for the
                        // move.
                        requireView().findViewById<ImageView>(R.id.halp_arrow_up).alpha = 0.2f
                        requireView().findViewById<ConstraintLayout>(R.id.tvIndecator).setPressed(true)
                    }
                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {

                    if (tileFromMenuItem != null) {

                        if (tileFromMenuItem is BradabexMessagesTileView) {
                            (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event)
                        } else if (tileFromMenuItem is BradabexTileViewMoreLanguage) {
                            return false
                        }
                        return true
                    } else {
                        // An open popup is closed instead of going back, and the key is consumed.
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
                    // This also prefers a type-6 tile, which would already be channelTile. So the
                    // preview tile is used only when there is no type-6 tile and no OTT tile.
                    val previewTile = DataManager.config.value?.tiles?.values?.firstOrNull { it.tileType == 6 }
                        ?: DataManager.config.value?.tiles?.values?.firstOrNull {
                            it.action.actionType == Action.ActionType.IPTV_PREVIEW
                                    && it.action.additionalContent.isNullOrEmpty()
                        }

                    Log.d(TAG, "onKeyDown(int keyCode, KeyEvent event) keyCode=$channelTile   $previewTile")

                    if (channelTile != null) {
                        val intent = Intent(requireContext(), BradabexM3UActivity2::class.java)
                        // The player activity gets the tile and its additionalParams as extras.
                        intent.putExtra("tile", channelTile)
                        intent.putExtra("adPara", channelTile.action?.additionalParams)
                        startActivity(intent)
                        return true
                    }

                    if (previewTile != null) {
                        TileActivator(requireContext()).activateTile(context, previewTile)
                        return true
                    }

                    // No usable tile, so the user gets a dialog; the key is still consumed.
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage(R.string.no_channels_configured)
                        .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                    builder.create().show()
                    return true
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {

                        // Unlike DOWN, closing the popup here does not end handling; the key goes
                        // on to the tile or the right button.
                        if (popupParental != null) {
                            popupParental!!.dismiss()
                            popupParental = null
                        }

                        if (tileFromMenuItem != null) {

                            val shouldRemain = tileFromMenuItem?.findFocus()

                            if (tileFromMenuItem is BradabexMessagesTileView) {
                                (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event)
                            }

                            if (tileFromMenuItem is BradabexTileViewWithWebBrowser) {

                                val currentActivity =
                                    requireActivity()
                                val currentFocus = currentActivity.currentFocus

                                // With focus on minWebView, focus is handed to the tile's webView
                                // and the key is consumed.
                                if (currentFocus != null && currentFocus.id == R.id.minWebView) {
                                    val webView =
                                        (tileFromMenuItem as BradabexTileViewWithWebBrowser).webView

                                    webView?.requestFocus()
                                    return true
                                }
                            }

                            val isForecast = tileFromMenuItem is BradabexTileForecast

                            // While a tile is open, RIGHT always stops here, so the click below
                            // happens only with no tile open.
                            return true
                        } else {
                            requireView().findViewById<ConstraintLayout>(R.id.right).setPressed(true)
                            requireView().findViewById<ImageView>(R.id.halp_arrow_right).alpha = 0.2f
                        }
                    requireView().findViewById<ConstraintLayout>(R.id.right).performClick()
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {

                    if (popupParental != null) {
                        popupParental!!.dismiss()
                        popupParental = null
                    }

                    if (tileFromMenuItem != null) {

                        if (tileFromMenuItem is BradabexMessagesTileView) {
                            (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event)
                            return true
                        }

                        val shouldRemain = tileFromMenuItem?.findFocus()?.nextFocusLeftId

                        if (tileFromMenuItem is BradabexTileForecast) {
                            val fm = childFragmentManager
                            // With the weather detail open, focus moves to its back icon instead
                            // of leaving the tile.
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

                    // Reached only when no tile is open.
                    requireView().findViewById<ConstraintLayout>(R.id.left).performClick()
                }
                KeyEvent.KEYCODE_BACK -> {

                    Log.d("backiconBack", "onKeyDown -> KEYCODE_BACK")

                    if (tileFromMenuItem != null) {

                        // With the weather detail on top, backReplace runs and false is returned,
                        // so goBack and the popup check below are skipped.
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

                            // Closing the menu does not end handling; the popup check and the
                            // web-browser return below still apply.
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

                            // BACK on the messages tile's player view is consumed with no further
                            // action.
                            if (currentFocus != null && currentFocus.id == R.id.m3uPlayerView) {
                                return true
                            }
                        }

                        // A showing popup is closed first; goBack runs only when none is open.
                        if (popupParental != null) {
                            popupParental!!.dismiss()
                            popupParental = null
                        } else {

                            // A web-browser tile is never closed by BACK here; the key is only
                            // consumed.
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
        return true
    }
}
