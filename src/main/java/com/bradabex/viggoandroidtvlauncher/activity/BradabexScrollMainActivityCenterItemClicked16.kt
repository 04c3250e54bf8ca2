/*
 * Runs as an Anko async block that first resizes the shared tile to 6x4 at (0,0), then on the UI
 * thread builds a tile view from it, stores it as the activity's tileFromMenuItem, adds it to
 * rel0layout and wires its click and key handling. For DISPLAY_TILE actions, the tile in the
 * shared reference is first replaced by the config tile at the index parsed from the action
 * string, and the view gets a back handler. Afterwards the back icon is shown,
 * cleanActivityForDysplay runs, and any attached player is hidden and paused.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import android.view.KeyEvent
import android.view.View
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
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithWebBrowser
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class BradabexScrollMainActivityCenterItemClicked16(
  private val mainActivity: BradabexScrollMainActivity,
  private val tile: Ref.ObjectRef<Tile?>,
  private val actionType: Action.ActionType,
  private val action: Ref.ObjectRef<String?>
) : Function1<AnkoAsyncContext<BradabexScrollMainActivity>, Boolean> {
  /**
   * Returns Anko's uiThread result, which is false when the activity is gone or finishing and the
   * block is skipped; the block uses mainActivity, not the context's activity.
   */
  override fun invoke(it: AnkoAsyncContext<BradabexScrollMainActivity>): Boolean {
    // This mutates the tile held in the Ref, so the caller sees the new size and position too; a
    // replacement made at DISPLAY_TILE does not get these values.
    tile.element!!.size = Point(6, 4)
    tile.element!!.showAt = Point(0, 0)
    Log.d("displayTipe", tile.element!!.displayType.name)
    return it.uiThread {
      if (actionType == Action.ActionType.DISPLAY_TILE) {
        Log.d("playmoviefalse", actionType.toString())
        Log.d("backiconBack", "1 centerItemClicked: tile = ${tile.element?.tileType}")
        // parseInt throws if action is null or not numeric, and an index outside tiles throws as
        // well; overwriting the Ref makes every later step and the caller use the new tile.
        tile.element = (DataManager.config.value!!.tiles[Integer.parseInt(action.element)])
        Log.d("backiconBack", "action = ${action.element}")
        Log.d("backiconBack", "2 centerItemClicked: tile = ${tile.element?.tileType}")
        // The result is cast to BradabexTileViewWithWebBrowser below, so a DISPLAY_TILE tile must
        // convert to that type.
        mainActivity.tileFromMenuItem = ObjectConverter.convertTileToTileView(
            mainActivity, tile.element!!, tile.element!!.showAt,
            Point(
                DataManager.config.value!!.tileWidth,
                DataManager.config.value!!.tileHeight
            ), DataManager.config.value!!.tilePadding
        )
        (mainActivity.tileFromMenuItem as BradabexTileViewWithWebBrowser).onBackClicked = { webView ->
          mainActivity.onFoodOrderBackPressed(webView)
        }
      } else {
        Log.d("playmovie", actionType.toString())
        Log.d("playmovietipebefore", tile.element!!.displayType.toString())
        // Other action types convert the tile as it stands, with the size and position set above.
        mainActivity.tileFromMenuItem = ObjectConverter.convertTileToTileView(
            mainActivity, tile.element!!, tile.element!!.showAt,
            Point(
                DataManager.config.value!!.tileWidth,
                DataManager.config.value!!.tileHeight
            ), DataManager.config.value!!.tilePadding
        )
      }
      mainActivity.findViewById<RelativeLayout>(R.id.rel0layout).addView(mainActivity.tileFromMenuItem as View?)
      // Only views implementing Dynamic are activated.
      if (mainActivity.tileFromMenuItem is Dynamic) {
        (mainActivity.tileFromMenuItem!! as Dynamic).activate()
      }
      // The same listener object is shared by every tile view built here.
      mainActivity.tileFromMenuItem!!.setOnClickListener(BradabexScrollMainActivityCenterItemClicked162)
      // Sizes come from a 1440x800 layout scaled by TViiiiApplication.scale; with scale 0.75 the
      // view is 1080x600.
      mainActivity.tileFromMenuItem!!.layoutParams =
          RelativeLayout.LayoutParams((1440 * TViiiiApplication.scale).toInt(), (800 * TViiiiApplication.scale).toInt())
      val param = mainActivity.tileFromMenuItem!!.layoutParams as RelativeLayout.LayoutParams
      // With scale 0.75 the margins are 213 and 166, since toInt truncates 166.5.
      param.setMargins((284 * TViiiiApplication.scale).toInt(), (222 * TViiiiApplication.scale).toInt(), 0, 0)
      // Reassigning the params after setMargins makes the view request a layout with the new
      // margins.
      mainActivity.tileFromMenuItem!!.layoutParams = param
      mainActivity.tileFromMenuItem!!.setOnTileKeyEventListener(
          object : BradabexTileView.OnTileKeyEventListener {
            override fun onTileKeyEvent(keyCode: Int) {
              // Only D-pad left is handled; it clicks the back icon, so leaving the tile follows
              // the same path as pressing back.
              if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                Log.d("backiconBack", "KEYCODE_DPAD_LEFT")
                mainActivity.findViewById<TextView>(R.id.backicon).performClick()

              }
            }
          }
      )

      mainActivity.findViewById<TextView>(R.id.backicon).visibility = View.VISIBLE
      mainActivity.cleanActivityForDysplay()

      // The player is hidden and paused only when both the view and its player exist; setting
      // playWhenReady to false pauses without releasing it.
      if (mainActivity.findViewById<PlayerView>(R.id.player_view) != null) {
        if (mainActivity.findViewById<PlayerView>(R.id.player_view).player != null) {
          mainActivity.findViewById<PlayerView>(R.id.player_view).visibility = View.GONE
          mainActivity.findViewById<PlayerView>(R.id.player_view).player?.playWhenReady = false
        }
      }
    }
  }
}
