/*
 * Helpers for the tiles activity that read the shared Config and MessageConfiguration held by
 * DataManager, build tile views through ObjectConverter, start tiles through the application's
 * tileActivator and remove an embedded view. Tile lookups go by id in the config's tiles map and
 * return null when the id is absent. The view builders cast the config without a null check, so
 * DataManager must have loaded it before they are called. Removing the embedded view clears the
 * activity's embeddedView and resets the application's lastEmbeddedTile to -1 in the same step.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.WindowManager

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.activity.BradabexTilesActivity
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.MessageConfiguration
import com.bradabex.viggoandroidtvlauncher.`object`.Point
import com.bradabex.viggoandroidtvlauncher.parse.ObjectConverter
import com.bradabex.viggoandroidtvlauncher.view.LauncherPanel
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView

object TileUtils {
    private val TAG = TileUtils::class.java.simpleName

    /**
     * Builds the view at the given location, sized from the config's tileWidth and tileHeight and
     * spaced by tilePadding; a missing id is logged and yields null.
     */
    fun populateTileViewById(context: Activity, tileId: Int, location: Point): BradabexTileView? {
        val tile = (DataManager.config.getValue() as Config).tiles[tileId]
        if (tile == null) {
            Log.d(TAG, "Missing tile detected : $tileId")
            return null
        }
        return ObjectConverter.convertTileToTileView(context, tile, location, Point((DataManager.config.getValue() as Config).tileWidth, (DataManager.config.getValue() as Config).tileHeight), (DataManager.config.getValue() as Config).tilePadding)
    }

    /**
     * Returns the runtime class's binary name, so a nested subclass appears in Outer$Inner form.
     */
    fun GetTileClassName(view: BradabexTileView): String {
        return view.javaClass.name
    }

    /**
     * Reads the default display's size into a fresh Point and returns its x in pixels; the context
     * must yield a WindowManager or the cast throws.
     */
    fun getScreenWidth(con: Context): Int {
        val size = android.graphics.Point()
        Log.d(TAG, "android.graphics.Point size = $size")
        val windowManager = con.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        Log.d(TAG, "WindowManager windowManager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);")
        assert(windowManager != null)
        windowManager.defaultDisplay.getSize(size)
        val width = size.x
        Log.d(TAG, "width = $width")
        return width
    }

    /**
     * Returns the class that declares the view's runtime class, which is null when that class is
     * top-level.
     */
    fun GetTileClass(view: BradabexTileView): Class<*>? {
        return view.javaClass.declaringClass
    }

    /**
     * Same as the overload above, but places the tile at its own showAt position from the config
     * instead of a caller-given location.
     */
    fun populateTileViewById(context: Activity, tileId: Int): BradabexTileView? {
        val tile = (DataManager.config.getValue() as Config).tiles[tileId]
        if (tile == null) {
            Log.d(TAG, "Missing tile detected : $tileId")
            return null
        }
        return ObjectConverter.convertTileToTileView(context, tile, tile.showAt
                , Point((DataManager.config.getValue() as Config).tileWidth, (DataManager.config.getValue() as Config).tileHeight), (DataManager.config.getValue() as Config).tilePadding)
    }

    /**
     * The context must be a BradabexTilesActivity; returns true only when an embedded view existed
     * and was detached from the selector and the lpDashboard panel.
     */
    fun removePreviousEmbeddedView(context: Context): Boolean {
        Log.d(TAG, "removePreviousEmbeddedView")
        val application = context.applicationContext as TViiiiApplication
        val activity = context as BradabexTilesActivity
        val embeddedView = activity.embeddedView
        if (embeddedView != null) {
            application.tileSelector!!.removeEmbeded()
            val launcherPanel = activity.findViewById<View>(R.id.lpDashboard) as LauncherPanel
            launcherPanel.removeView(embeddedView)
            activity.embeddedView = null
            application.lastEmbeddedTile = -1
            return true
        }
        return false
    }

    fun activateTileRemotely(context: Context, tileId: Int) {
        val application = context.applicationContext as TViiiiApplication
        // Only positive ids are activated; zero and negative ids are logged and ignored.
        if (tileId > 0) {
            Log.d(TAG, "$TAG TODO run item_id = $tileId")
            val config = DataManager.config.getValue() as Config?
            if (config!!.tiles == null) {
                Log.e(TAG, "tiles == null")
                return
            }
            application.tileActivator!!.activateTile(context, config.tiles[tileId])
        } else {
            Log.d(TAG, "$TAG extra : is not null but can't extract item_id | terminating...")
        }
    }

    /**
     * Scans the tiles and returns true at the first one with tagId 2; a missing config or tile map
     * gives false.
     */
    fun doesConfigHaveParentalTiles(context: Context): Boolean {
        val application = context.applicationContext as TViiiiApplication
        val config = DataManager.config.getValue() as Config?
        if (config != null) {
            val tiles = config.tiles
            if (tiles != null) {
                for (tile in tiles.values) {
                    // tag id 2 marks a parental tile
                    if (tile.tagId == 2) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns true once the config lists two or more locales, whatever the name says; for example,
     * a size of 2 returns true and a size of 1 returns false.
     */
    fun doesConfigHaveMoreThan2Lang(context: Context): Boolean {
        val config = DataManager.config.getValue() as Config?
        if (config != null && config.locales != null && config.locales.size > 1) {
            return true
        }
        return false
    }

    /**
     * Returns true only when a message configuration exists and its first generalSendTo entry is a
     * non-empty string; an empty list or a null first entry gives false.
     */
    fun doesBoxHaveMessageTemplates(context: Context): Boolean {
        val application = context.applicationContext as TViiiiApplication
        val config = DataManager.messageConfiguration.getValue() as MessageConfiguration?
        return !(config == null
                || config.generalSendTo == null
                || config.generalSendTo.isEmpty()
                || config.generalSendTo[0] == null
                || config.generalSendTo[0]!!.length == 0)
    }
}
