package com.bradabex.viggoandroidtvlauncher.activity

import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel
import java.io.File
import org.jetbrains.anko.doAsyncResult

/**
 * Launcher screen that scrolls a ring of tiles and sets the screen background from the tile in
 * focus.
 */
class BradabexScrollMainActivity: BaseActivity<MyViewModel>() {

    companion object {
        private var TAG = "BradabexScrollMainActivity"
    }

    private var flipping: Boolean = false

    private var isBackground = false

    private var popupParental : BradabexParentalControlPopupView? = null

    private var tileFromMenuItem: BradabexTileView? = null

    private var isUp = true

    private fun moveForward() {
        // Expects at least one attached fragment, because last() throws on an empty list.
        Log.d(TAG, supportFragmentManager.fragments.last().toString())
        // Acts only when no flip is running and no tile was opened from a menu item.
        if (!flipping && tileFromMenuItem == null) {
            // A tile fragment on top means a tile is already open, so the centre item is not
            // clicked again.
            if (supportFragmentManager.fragments.last() !is BaseTileFragment) {
                isUp = true
                try {
                    // A failed cast or lookup lands in the catch below and is only logged.
                    val layoutManager = findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager
                    centerItemClicked(layoutManager.getCenterView(), isUp)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Safe to call repeatedly; the second call finds null and does nothing.
     */
    private fun removePopup() {
        if (popupParental != null) {
            popupParental?.dismiss();
            popupParental = null
        }
    }

    /**
     * Fallback order: video, icon with text, external app icon, file on disk, integer id, app
     * asset, and finally icon with text on any exception.
     */
    fun setInitialBackground(currentTile: Tile) {
        currentTile?.let {
            val gfx = DataManager.getConfig().value?.template?.body

            // Every path below replaces "/%basedir%/" with the stored base dir, e.g.
            // "/%basedir%/a.png" becomes "<baseDir>a.png".
            if (isActionTipePlayVideo(currentTile)) {
                backgroundIsVideo()
                Log.d(
                    TAG,
                    "gfx?.backgroundImagePath video = ${currentTile.action?.actionParam?.getLocalizedText(this)?.replace("/%basedir%/",
                        Preferences.getKeyBaseDir(this).toString())?.let { getUriFromFile(it) }}"
                )
                playExoplayer(currentTile.action?.actionParam?.getLocalizedText(this)?.replace("/%basedir%/",
                    Preferences.getKeyBaseDir(this).toString())?.let { getUriFromFile(it) }, findViewById<PlayerView>(R.id.player_view))
                isBackground = false
            } else {
                Log.d(TAG, "BackgroundChanger displayType == " + currentTile.displayType)

                if (it.displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT) {
                    Log.d(TAG, "BackgroundChanger displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT")

                    iconWithTextBackgroundChanger(gfx).run()
                } else {
                    Log.d(TAG, "BackgroundChanger displayType == NONONO BradabexTileView.DisplayType.ICON_WITH_TEXT")
                    // External app without its own image: use the app icon; on failure fall through to the image path
                    if (currentTile.action?.actionType === Action.ActionType.START_EXTERNAL_APP && currentTile.imagePath.getLocalizedText(
                            this
                        ) == ""
                        ) {
                        isBackground = false
                        backgroundIsImage()
                        try {
                            val applicationIcon: Drawable? =
                                currentTile.action?.actionParam?.getLocalizedText(this)?.let {
                                    packageManager?.getApplicationIcon(
                                        it
                                    )
                                }

                            applicationIcon?.let {
                                loadImageIntoBackground(it)
                            }
                            // Returns even when no icon was found. Only an exception reaches the
                            // image-path fallbacks below.
                            return

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    try {
                        // A null path makes File() throw, which the outer catch turns into the
                        // icon-with-text background.
                        if (File(
                                currentTile?.imagePath?.getLocalizedText(this)?.replace(
                                    "/%basedir%/",
                                    Preferences.getKeyBaseDir(this).toString()
                                )
                            ).exists()
                        ) {
                            Log.d(
                                TAG,
                                "currentTile.imagePath = ${
                                    currentTile.imagePath?.getLocalizedText(
                                        this
                                    )?.replace(
                                        "/%basedir%/",
                                        Preferences.getKeyBaseDir(this).toString()
                                    )
                                }"
                            )

                            isBackground = false
                            backgroundIsImage()
                            loadImageIntoBackground(Uri.fromFile(File(currentTile.imagePath?.getLocalizedText(
                                this)?.replace("/%basedir%/", Preferences.getKeyBaseDir(this).toString() ))))

                        } else {
                            try {
                                Log.d(
                                    TAG,
                                    "currentTile.imagePath = ${
                                        currentTile.imagePath?.getLocalizedText(
                                            this
                                        )?.replace(
                                            "/%basedir%/",
                                            Preferences.getKeyBaseDir(this).toString()
                                        )
                                    }"
                                )
                                isBackground = false
                                backgroundIsImage()
                                // A value that parses as an integer is passed as an int. Any other
                                // text throws NumberFormatException and is treated as an asset
                                // path.
                                loadImageIntoBackground(
                                    Integer.parseInt(
                                        currentTile.imagePath?.getLocalizedText(this)?.replace(
                                            "/%basedir%/",
                                            Preferences.getKeyBaseDir(this).toString()
                                        )
                                    )
                                )

                            } catch (e: NumberFormatException) {
                                Log.d(
                                    TAG,
                                    "currentTile.imagePath = ${"file:///android_asset/"}${
                                        currentTile.imagePath?.getLocalizedText(
                                            this
                                        )?.replace(
                                            "/%basedir%/",
                                            Preferences.getKeyBaseDir(this).toString()
                                        )
                                    }"
                                )

                                isBackground = false
                                backgroundIsImage()
                                loadImageIntoBackground(Uri.parse("file:///android_asset/${
                                    currentTile.imagePath?.getLocalizedText(this)?.replace(
                                        "/%basedir%/",
                                        Preferences.getKeyBaseDir(this).toString()
                                    )
                                }"))

                            }
                        }
                    } catch (e: Exception) {
                        // Any failure in the image lookups falls back to the template's
                        // icon-with-text background.
                        iconWithTextBackgroundChanger(gfx).run()
                    }
                }
            }
        }
    }

    private fun playExoplayer(uri: Uri?,playerView: PlayerView) {

        // The player is built and started inside doAsyncResult rather than inline.
        doAsyncResult {
            var player: SimpleExoPlayer = SimpleExoPlayer.Builder(this@BradabexScrollMainActivity).build()
            playerView.player = player
            // A null uri throws here, so a video tile needs a localized actionParam.
            val mediaItem: MediaItem = MediaItem.fromUri(uri!!)
            player.setMediaItem(mediaItem)
            // REPEAT_MODE_ONE loops the single clip so the background keeps playing.
            player.repeatMode = Player.REPEAT_MODE_ONE
            player.prepare()
            player.play()
        }

    }

}
