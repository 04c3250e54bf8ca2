package com.bradabex.viggoandroidtvlauncher.activity

import android.app.AlertDialog
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.activator.TileActivator
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.fragment.DetaledWeatherFragment
import com.bradabex.viggoandroidtvlauncher.fragment.WeatherTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.view.BradabexMessagesTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileForecast
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewMoreLanguage
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithWebBrowser
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel

class BradabexScrollMainActivity : BaseActivity<MyViewModel>() {
    companion object {

        private var TAG = "BradabexScrollMainActivity"
    }

    /**
     * Kept so that BACK and arrow keys can dismiss it; set back to null on dismiss.
     */
    private var popupParental: BradabexParentalControlPopupView? = null
    /**
     * When set, arrow, ENTER and BACK keys act inside this tile. When null, they move between
     * pages.
     */
    var tileFromMenuItem: BradabexTileView? = null

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        Log.d(TAG, "onKeyDown(int keyCode, KeyEvent event) keyCode=$keyCode event= $event")

        // Requires at least one attached fragment; last() throws on an empty list, so every key
        // press depends on one being present.
        val fr = supportFragmentManager.fragments.last()

        if (fr is BaseTileFragment) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    goBack()
                }
            }
            // While a tile fragment is on top, BACK is the only key acted on, and every key is
            // reported as unhandled.
            return false
        }

        when (keyCode) {
            KeyEvent.KEYCODE_HOME -> {
                finish()
            }
            KeyEvent.KEYCODE_BACK -> {
                Log.d("backiconBack", "onKeyDown -> KEYCODE_BACK")

                if (tileFromMenuItem != null) {

                    // On the detailed weather view, BACK restores the forecast tile's content and
                    // does not leave the tile.
                    if (tileFromMenuItem is BradabexTileForecast) {
                        val fr = supportFragmentManager.fragments.last()
                        if (fr is DetaledWeatherFragment) {
                            (tileFromMenuItem as BradabexTileForecast).backReplace()
                            return false
                        }
                    }
                    // This does not return, so a pending parental popup is still dismissed below
                    // in the same press.
                    if (tileFromMenuItem is BradabexTileViewWithWebBrowser) {
                        if (currentFocus != null && currentFocus!!.id == R.id.voucherWebBrowserView) {
                            (tileFromMenuItem as BradabexTileViewWithWebBrowser).webView?.let {
                                closeFoodOrderMenu(
                                    it
                                )
                            }
                        }
                    }
                    // BACK is swallowed while focus is on the order-food layout of a messages
                    // tile.
                    if (tileFromMenuItem is BradabexMessagesTileView) {
                        if (currentFocus != null && currentFocus!!.id == R.id.oderFoodLinearLayout) {
                            return true
                        }
                    }
                    // An open popup takes BACK first; it is cleared so later checks see it gone.
                    if (popupParental != null) {
                        popupParental?.dismiss()
                        popupParental = null
                        return true
                    }

                    // A web-browser tile never navigates back on BACK; the key is only consumed.
                    if (tileFromMenuItem !is BradabexTileViewWithWebBrowser) {
                        goBack()
                        // The dimmed arrow and pressed indicator give visual feedback for the
                        // move.
                        findViewById<ImageView>(R.id.halp_arrow_down).apply { alpha = 0.2f }
                        findViewById<ConstraintLayout>(R.id.tvIndecatorDown).apply { isPressed = true }
                        return true
                    } else {
                        return true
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

            // Without an open tile, DOWN acts like BACK: it closes a popup or goes back.
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (tileFromMenuItem != null) {
                    if (tileFromMenuItem is BradabexMessagesTileView) {
                        (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event)
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Returning false leaves focus movement inside this tile to the default
                        // handling.
                        if (tileFromMenuItem is BradabexTileViewMoreLanguage) {
                            return false
                        }
                        tileFromMenuItem?.findFocus()?.apply {
                            // Focus follows the focused view's declared down target; nothing moves
                            // if that id is not found.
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
            // With a non-messages tile, ENTER does nothing but is still consumed. Without a tile,
            // UP and ENTER both move forward.
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_ENTER -> {
                if (tileFromMenuItem != null) {
                    if (tileFromMenuItem is BradabexMessagesTileView) {
                        (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event)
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
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Dismissing the popup does not consume the key; the right move is still
                // processed.
                if (popupParental != null) {
                    popupParental?.dismiss()
                    popupParental = null
                }
                if (tileFromMenuItem != null) {
                    if (tileFromMenuItem is BradabexMessagesTileView) {
                        (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event)
                    }
                    if (tileFromMenuItem is BradabexTileViewWithWebBrowser) {
                        if (currentFocus != null) {
                            // Focus inside the voucher browser is moved onto the web view itself.
                            if (currentFocus!!.id == R.id.voucherWebBrowserView && tileFromMenuItem is BradabexTileViewWithWebBrowser) {
                                (tileFromMenuItem as BradabexTileViewWithWebBrowser).webView?.requestFocus()
                                return true
                            }
                        }
                    }
                    tileFromMenuItem?.findFocus()?.apply {

                        this@BradabexScrollMainActivity.findViewById<View>(this.nextFocusRightId)?.requestFocus()
                    }
                    // Focus has already moved at this point, so currentFocus is the view reached
                    // by the move. For a forecast tile the key is always consumed, whichever
                    // branch runs.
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
                    // performClick runs the right control's click listener, so page navigation
                    // goes through the same path as a click.
                    findViewById<ConstraintLayout>(R.id.right).apply { isPressed = true }
                    findViewById<ImageView>(R.id.halp_arrow_right).apply { alpha = 0.2f }
                    findViewById<ConstraintLayout>(R.id.right).performClick()
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {

                // As with RIGHT, the popup is closed and the key is still handled.
                if (popupParental != null) {
                    popupParental?.dismiss()
                    popupParental = null
                }
                if (tileFromMenuItem != null) {
                    if (tileFromMenuItem is BradabexMessagesTileView) {
                        (tileFromMenuItem as BradabexMessagesTileView).onKeyDown(keyCode, event)
                        return true
                    } else {
                        tileFromMenuItem?.findFocus()?.apply {

                            // An unset nextFocusLeftId resolves to no view, so focus falls back to
                            // the back icon.
                            if (this@BradabexScrollMainActivity.findViewById<View>(this.nextFocusLeftId) == null) {
                                this@BradabexScrollMainActivity.findViewById<TextView>(R.id.backicon)?.requestFocus()
                            } else {
                                this@BradabexScrollMainActivity.findViewById<View>(this.nextFocusLeftId)?.requestFocus()
                            }
                        }
                    }
                    // With the detailed weather view on top, this overrides the left move above
                    // and puts focus on the back icon.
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

                // The first choice here is the same as in tilehotopentv, so this tile is only used
                // when there is no type-6 tile and no OTT provider tile. Then only an IPTV preview
                // with no additional content qualifies.
                val tileIPTV = (DataManager.config.value as Config?)?.tiles?.values?.firstOrNull { it.tileType == 6 }
                    ?: (DataManager.config.value as Config?)?.tiles?.values?.firstOrNull {
                        it.action.actionType == Action.ActionType.IPTV_PREVIEW && it.action.additionalContent.isNullOrEmpty()
                    }
                Log.d(TAG, "onKeyDown(int keyCode, KeyEvent event) keyCode=$tilehotopentv   $tileIPTV")
                if (tilehotopentv != null) {
                    val intent = Intent(this, HotOpenTvActivity::class.java)
                    startActivity(intent)
                } else if (tileIPTV != null) {
                    TileActivator(this@BradabexScrollMainActivity).activateTile(this@BradabexScrollMainActivity, tileIPTV)
                } else {
                    // Shown only when no tile matches either search.
                    val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                    builder.setMessage(R.string.no_channels_configured)
                        .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                    val dialog = builder.create()
                    dialog.show()
                }
            }
        }
        // Keys not listed above, and branches that fall through, are all consumed here.
        return true
    }
}
