/*
 * Builds and shows the view for a selected center menu item as an Anko async task. invoke sets the
 * shared tile to size 6×4 at (0,0) and hands the rest to uiThread. On the UI thread, a
 * DISPLAY_TILE action first swaps in the configured tile indexed by the action string. The tile is
 * then converted to a view stored in homeFragment.tileFromMenuItem. That view's action URL chooses
 * one of three outcomes: the shop fragment, the flights fragment, or attaching the view directly
 * over the home layout. Both refs must hold values and DataManager.config must be set.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.app.Activity
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.exoplayer2.ui.PlayerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.interfaces.Dynamic
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Point
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.parse.ObjectConverter
import com.bradabex.viggoandroidtvlauncher.ui.eCommerce.ECommerceFragment
import com.bradabex.viggoandroidtvlauncher.ui.flights.FlightsFragment
import com.bradabex.viggoandroidtvlauncher.utilities.BradabexParamUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithWebBrowser
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * invoke reads both Ref cells and may reassign the tile cell, so a caller holding the same Ref
 * sees the swapped tile afterwards.
 */
internal class CenterItemClickedAsync(
    private val homeFragment: HomeFragment,
    private val tile: Ref.ObjectRef<Tile?>,
    private val actionType: Action.ActionType,
    private val action: Ref.ObjectRef<String?>
) : (AnkoAsyncContext<HomeFragment>) -> Boolean {
    /**
     * Returns whatever uiThread reports about scheduling the block; the block itself runs later on
     * the main thread.
     */
    override fun invoke(p1: AnkoAsyncContext<HomeFragment>): Boolean {
        // These values go onto the tile held when invoke starts. The DISPLAY_TILE branch later
        // swaps in a different tile from config, which keeps its own size and showAt.
        tile.element!!.size = Point(6, 4)
        tile.element!!.showAt = Point(0, 0)
        Log.d("displayTipe", tile.element!!.displayType.name)

        return p1.uiThread {
            // Both branches convert with that tile's showAt plus tile width, height and padding
            // from config. They differ only in which tile is converted and in the back handler.
            if (actionType == Action.ActionType.DISPLAY_TILE) {
                Log.d("playmoviefalse", actionType.toString())

                Log.d("backiconBack", "1 centerItemClicked: tile = " + tile.element?.tileType)
                // The action string is parsed as a decimal index, so action "3" selects tiles[3].
                // Text that is not a number throws NumberFormatException, and an index outside the
                // list throws from the lookup.
                tile.element = DataManager.config.value!!.tiles[Integer.parseInt(action.element!!)]
                Log.d("backiconBack", "action = " + action.element)
                Log.d("backiconBack", "2 centerItemClicked: tile = " + tile.element?.tileType)
                // Only a web-browser view takes the food-order back handler; other kinds show in
                // place as converted.
                homeFragment.tileFromMenuItem =
                    ObjectConverter.convertTileToTileView(
                        homeFragment.requireActivity() as Activity,
                        tile.element!!,
                        tile.element!!.showAt!!,
                        Point(
                            DataManager.config.value!!.tileWidth,
                            DataManager.config.value!!.tileHeight
                        ),
                        DataManager.config.value!!.tilePadding
                    )
                (homeFragment.tileFromMenuItem as? BradabexTileViewWithWebBrowser)?.onBackClicked = { webview ->
                    homeFragment.onFoodOrderBackPressed(
                        webview
                    )
                }

            } else {
                Log.d("playmovie", actionType.toString())
                Log.d("playmovietipebefore", tile.element!!.displayType.toString())

                homeFragment.tileFromMenuItem =
                    ObjectConverter.convertTileToTileView(
                        homeFragment.requireActivity() as Activity,
                        tile.element!!,
                        tile.element!!.showAt!!,
                        Point(
                            DataManager.config.value!!.tileWidth,
                            DataManager.config.value!!.tileHeight
                        ),
                        DataManager.config.value!!.tilePadding
                    )


            }
            // Only a web-browser view yields a URL: its action parameter is localized for the
            // fragment's context and passed through prepareBradabexText. Every other view gets an
            // empty string, which matches neither path check and so falls through to the
            // direct-attach branch.
            val url: String = if (homeFragment.tileFromMenuItem is BradabexTileViewWithWebBrowser) {
                BradabexParamUtils.prepareBradabexText(
                    homeFragment.context,
                    (homeFragment.tileFromMenuItem as BradabexTileViewWithWebBrowser).actionParam.getLocalizedText(
                        homeFragment.context
                    )
                )
            } else {
                ""
            }
            // Shop URLs open the e-commerce screen as a child fragment inside tile_container. The
            // view built above stays in tileFromMenuItem but is not attached.
            if (url.contains("/api/2.0/stb/shop/")) {
                homeFragment.cleanActivityForDysplay()
                // backicon stays unfocusable while the transaction settles and is made focusable
                // again 1000 ms later through the fragment's handler. If handler is null, that
                // re-enable never runs.
                homeFragment.requireView().findViewById<TextView>(R.id.backicon)?.isFocusable =
                    false
                // addToBackStack lets a back press pop this fragment and restore what the
                // container showed before.
                homeFragment.childFragmentManager.beginTransaction().replace(
                    homeFragment.requireView()
                        .findViewById<FrameLayout>(R.id.tile_container).id,
                    ECommerceFragment()
                ).addToBackStack(null).commit()
                homeFragment.handler?.postDelayed(
                    {
                        homeFragment.requireView().findViewById<TextView>(R.id.backicon)
                            .isFocusable = true
                    },
                    1000
                )
                homeFragment.requireView().findViewById<TextView>(R.id.backicon)
                    ?.visibility = View.VISIBLE
            } else {

                // Same steps as the shop case, with FlightsFragment instead. A URL holding both
                // paths takes the shop branch, because that check comes first.
                if (url.contains("/api/2.0/stb/flight-schedules/")) {

                    homeFragment.cleanActivityForDysplay()
                    homeFragment.requireView().findViewById<TextView>(R.id.backicon)?.isFocusable =
                        false
                    homeFragment.childFragmentManager.beginTransaction().replace(
                        homeFragment.requireView()
                            .findViewById<FrameLayout>(R.id.tile_container).id,
                        FlightsFragment()
                    ).addToBackStack(null).commit()
                    homeFragment.handler?.postDelayed(
                        {
                            homeFragment.requireView().findViewById<TextView>(R.id.backicon)
                                .isFocusable = true
                        },
                        1000
                    )
                    homeFragment.requireView().findViewById<TextView>(R.id.backicon)
                        ?.visibility = View.VISIBLE
                } else {
                    // Any other view, including every non-browser view, is attached straight onto
                    // rel0layout.
                    homeFragment.requireView().findViewById<RelativeLayout>(R.id.rel0layout)
                        .addView(homeFragment.tileFromMenuItem)

                    // Views implementing Dynamic are started right after attaching. An exception
                    // from activate is only printed and the view stays on screen.
                    if (homeFragment.tileFromMenuItem is Dynamic) {
                        try {
                            (homeFragment.tileFromMenuItem as Dynamic).activate()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                    }
                    // An empty listener still marks the view clickable, so clicks are consumed by
                    // the tile.
                    homeFragment.tileFromMenuItem!!.setOnClickListener { }
                    // Size and margins are fixed design values multiplied by
                    // TViiiiApplication.scale. For example, with scale 0.5 the view is 720×400 px,
                    // placed 142 px from the left and 111 px from the top.
                    homeFragment.tileFromMenuItem!!
                        .setLayoutParams(
                            RelativeLayout.LayoutParams(
                                (1440 * TViiiiApplication.scale).toInt(),
                                (800 * TViiiiApplication.scale).toInt()
                            )
                        )
                    // The params just set are read back to add margins. Setting them again
                    // afterwards applies the margins to the view.
                    val params1 = homeFragment.tileFromMenuItem!!
                        .getLayoutParams() as RelativeLayout.LayoutParams
                    params1.setMargins(
                        (284 * TViiiiApplication.scale).toInt(),
                        (222 * TViiiiApplication.scale).toInt(),
                        0,
                        0
                    )
                    homeFragment.tileFromMenuItem!!.setLayoutParams(params1)
                    // D-pad left on the shown tile clicks backicon, so leaving the tile leftwards
                    // acts like the back icon. Other key codes do nothing here.
                    homeFragment.tileFromMenuItem!!.setOnTileKeyEventListener { i ->
                        if (i == KeyEvent.KEYCODE_DPAD_LEFT) {
                            Log.d("backiconBack", "KEYCODE_DPAD_LEFT")
                            homeFragment.requireView().findViewById<TextView>(R.id.backicon)
                                .performClick()
                        }
                    }
                    homeFragment.requireView().findViewById<TextView>(R.id.backicon).visibility =
                        View.VISIBLE
                    // In this branch cleanActivityForDysplay runs after the view is attached,
                    // whereas the fragment branches call it before their transaction.
                    homeFragment.cleanActivityForDysplay()

                    // The preview is hidden and paused only when the player view exists and has a
                    // player attached. Pausing goes through playWhenReady = false, and the player
                    // stays assigned to the view.
                    if (homeFragment.requireView()
                            .findViewById<PlayerView>(R.id.player_view) != null
                    ) {
                        if (homeFragment.requireView()
                                .findViewById<PlayerView>(R.id.player_view).player != null
                        ) {
                            homeFragment.requireView()
                                .findViewById<PlayerView>(R.id.player_view).visibility = View.GONE
                            homeFragment.requireView()
                                .findViewById<PlayerView>(R.id.player_view).player?.playWhenReady =
                                false

                        }
                    }

                }
            }

        }
    }
}
