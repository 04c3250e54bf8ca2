/*
 * Builds the view for one menu tile. It first works out the tile's pixel size and position from
 * the grid square and padding, then picks a BradabexTileView subclass and builds it with the
 * application context. When the loaded config has template type 2, the action type is checked
 * first: movie-playing actions get a video view, PDF actions a PDF view, and the more-languages
 * action a dedicated view with a dialog hook. Any other action falls through to a choice by
 * display type. Without template 2, only the display type decides, and null comes back when it
 * matches none of the listed cases.
 */
package com.bradabex.viggoandroidtvlauncher.parse

import android.app.Activity
import android.app.AlertDialog
import android.util.Log

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Point
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewMoreLanguage
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithBuyButton
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithHandler
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithImage
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithPDF
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithVideoView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithWebBrowser

object ObjectConverter {
    /**
     * Size comes from calculateSize using the tile's own size, and position from calculateLocation
     * using its grid coordinates, both measured against the same square and padding; the view is
     * only built and returned, so the caller must attach it.
     */
    fun convertTileToTileView(
            activty: Activity,
            menuItem: Tile,
            coordinates: Point,
            square: Point,
            tilePadding: Int
    ): BradabexTileView? {
        val app = activty.applicationContext as TViiiiApplication
        val tileSize = BradabexTileView.calculateSize(menuItem.size, square, tilePadding)
        val tileCoordinates = BradabexTileView.calculateLocation(square, coordinates, tilePadding)
        var tile: BradabexTileView? = null
        Log.d("playmovie", menuItem.displayType.toString())
        // The config is read once, from DataManager's current value; a null config takes the
        // display-type-only branch below.
        val config = DataManager.config.value
        if (config != null && config.tvTemplateType == 2) {
            // Repeat, direct and plain play actions always match here, but PLAY_MOVIE_CLOSE
            // matches only when it carries an actionParam; with a null param it falls through to
            // the display-type switch.
            if (menuItem.action.actionType == Action.ActionType.PLAY_MOVIE_REPEATEDLY ||
                    menuItem.action.actionType == Action.ActionType.PLAY_MOVIE_DIRECTLY ||
                    (menuItem.action.actionType == Action.ActionType.PLAY_MOVIE || (menuItem.action.actionType == Action.ActionType.PLAY_MOVIE_CLOSE && menuItem.action.actionParam != null))) {
                if (menuItem.displayType != BradabexTileView.DisplayType.CLIP || menuItem.displayType != BradabexTileView.DisplayType.CLIP_NO_TEXT) {
                    // The last argument is true for every display type except CLIP_NO_TEXT, so a
                    // tile with display type MOVIE and action PLAY_MOVIE still gets a video view,
                    // passed true.
                    tile = BradabexTileViewWithVideoView(activty.applicationContext, menuItem, tileSize, tileCoordinates,menuItem.displayType != BradabexTileView.DisplayType.CLIP_NO_TEXT)
                }
            } else if (menuItem.action.actionType == Action.ActionType.PDF) {
                // A PDF action gives a PDF view whatever the tile's display type is.
                tile = BradabexTileViewWithPDF(activty.applicationContext, menuItem, tileSize, tileCoordinates)
            } else {
                // MORE_LENGUAGES is settled before the display type is looked at and returns
                // early; every other action type passes through this when unchanged.
                when (menuItem.action.actionType) {
                    Action.ActionType.MORE_LENGUAGES -> {
                        // Unlike every other view built here, this one gets null in place of the
                        // menu item.
                        val moreView =
                                BradabexTileViewMoreLanguage(
                                        activty.applicationContext,
                                        null,
                                        tileSize,
                                        tileCoordinates)
                        // The listener captures the Activity rather than the application context,
                        // because AlertDialog.Builder needs an activity context to show a window;
                        // each onDialog call creates and shows a new non-cancelable progress
                        // dialog, and no reference to it is kept here.
                        moreView.onDialogListener = object : BradabexTileViewMoreLanguage.OnDialogListener {
                            override fun onDialog() {
                                val builder = AlertDialog.Builder(activty)
                                builder.setView(R.layout.progress)
                                builder.setCancelable(false)
                                val alert: AlertDialog = builder.create()
                                alert.show()
                            }
                        }
                        return moreView
                    }
                    else -> {}
                }
                // This switch matches the one in the non-template branch case for case, so a
                // change to one should be made to the other as well.
                when (menuItem.displayType) {
                    BradabexTileView.DisplayType.ARTICLE_WITH_ICON, BradabexTileView.DisplayType.ARTICLE_WITH_IMAGE, BradabexTileView.DisplayType.IFRAME -> {
                        Log.d("ConvertView", " IFRAME")
                        tile = BradabexTileViewWithWebBrowser(activty.applicationContext, menuItem, tileSize, tileCoordinates)
                    }
                    BradabexTileView.DisplayType.IMAGE_ONLY, BradabexTileView.DisplayType.IMAGE_WITH_LABEL, BradabexTileView.DisplayType.ICON_WITH_TEXT -> {
                        Log.d("ConvertView", "ICON_WITH_TEXT")
                        tile = BradabexTileViewWithImage(activty.applicationContext, menuItem, tileSize, tileCoordinates)
                    }
                    BradabexTileView.DisplayType.MOVIE, BradabexTileView.DisplayType.ECOMMERCE -> {
                        tile = BradabexTileViewWithBuyButton(activty.applicationContext, menuItem, tileSize, tileCoordinates)
                    }
                    BradabexTileView.DisplayType.NEWS -> {
                        tile = BradabexTileViewWithHandler(activty.applicationContext, menuItem, tileSize, tileCoordinates)
                    }
                    BradabexTileView.DisplayType.CLIP -> {
                        tile = BradabexTileViewWithVideoView(activty.applicationContext, menuItem, tileSize, tileCoordinates,true)
                    }
                    BradabexTileView.DisplayType.CLIP_NO_TEXT -> {
                        tile = BradabexTileViewWithVideoView(activty.applicationContext, menuItem, tileSize, tileCoordinates,false)
                    }
                    BradabexTileView.DisplayType.PDF -> {
                        tile = BradabexTileViewWithPDF(activty.applicationContext, menuItem, tileSize, tileCoordinates)
                    }
                }
            }
        } else {
            // Here the action type is ignored, so a PLAY_MOVIE tile whose display type is
            // IMAGE_ONLY gets an image view, not a video view.
            when (menuItem.displayType) {
                BradabexTileView.DisplayType.ARTICLE_WITH_ICON, BradabexTileView.DisplayType.ARTICLE_WITH_IMAGE, BradabexTileView.DisplayType.IFRAME -> {
                    Log.d("ConvertView", " IFRAME")
                    tile = BradabexTileViewWithWebBrowser(activty.applicationContext, menuItem, tileSize, tileCoordinates)
                }
                BradabexTileView.DisplayType.IMAGE_ONLY, BradabexTileView.DisplayType.IMAGE_WITH_LABEL, BradabexTileView.DisplayType.ICON_WITH_TEXT -> {
                    Log.d("ConvertView", "ICON_WITH_TEXT")
                    tile = BradabexTileViewWithImage(activty.applicationContext, menuItem, tileSize, tileCoordinates)
                }
                BradabexTileView.DisplayType.MOVIE, BradabexTileView.DisplayType.ECOMMERCE -> {
                    tile = BradabexTileViewWithBuyButton(activty.applicationContext, menuItem, tileSize, tileCoordinates)
                }
                BradabexTileView.DisplayType.NEWS -> {
                    tile = BradabexTileViewWithHandler(activty.applicationContext, menuItem, tileSize, tileCoordinates)
                }
                BradabexTileView.DisplayType.CLIP -> {
                    tile = BradabexTileViewWithVideoView(activty.applicationContext, menuItem, tileSize, tileCoordinates,true)
                }
                BradabexTileView.DisplayType.CLIP_NO_TEXT -> {
                    tile = BradabexTileViewWithVideoView(activty.applicationContext, menuItem, tileSize, tileCoordinates,false)
                }
                BradabexTileView.DisplayType.PDF -> {
                    tile = BradabexTileViewWithPDF(activty.applicationContext, menuItem, tileSize, tileCoordinates)
                }
            }
        }
        // Null when the display type matched no case in the switch that ran.
        return tile
    }
}
