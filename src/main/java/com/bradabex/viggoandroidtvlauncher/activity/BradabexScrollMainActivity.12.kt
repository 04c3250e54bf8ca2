package com.bradabex.viggoandroidtvlauncher.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.GraphicsParams
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.ui.DrawableGradient
import com.bradabex.viggoandroidtvlauncher.utilities.FileSystemUtilites
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithVideoView
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel
import java.io.File

class BradabexScrollMainActivity : BaseActivity<MyViewModel>() {
    companion object {
        var TAG = "BradabexScrollMainActivity"
        /**
         * Starts as true so the first getPlayerInstanse call builds a new player.
         */
        var isRelesed = true
        fun setIsRelesed(isRelesedParam: Boolean) {
            isRelesed = isRelesedParam
        }

        fun removeTileFromMenuItem() {}
    }

    var exoPlayer: SimpleExoPlayer? = null
    lateinit private var trackSelector: DefaultTrackSelector
    private var isBackground: Boolean = false // True while a video background is playing
    private var tileFromMenuItem: BradabexTileView? = null

    private fun backgroundIsImage() {
        var imageView = findViewById<ImageView>(R.id.relback)
        imageView.visibility = View.VISIBLE
        var player = findViewById<PlayerView>(R.id.player_view)
        player.visibility = View.GONE
    }

    private fun backgroundIsVideo() {
        // When the selected tile plays its own video, the shared player is only paused and the
        // image and player views keep their current visibility.
        if (tileFromMenuItem != null && tileFromMenuItem is BradabexTileViewWithVideoView)
            exoPlayer?.playWhenReady = false
        else {
            var imageView = findViewById<ImageView>(R.id.relback)
            imageView.visibility = View.GONE
            var player = findViewById<PlayerView>(R.id.player_view)
            player.visibility = View.VISIBLE
        }
    }

    /**
     * The work is wrapped in a Runnable so the caller decides when and where it runs. Any
     * exception inside it, such as an unparsable colour, is logged instead of propagating.
     */
    private fun iconWithTextBackgroundChanger(gfx: GraphicsParams?): Runnable {
        var runnable = Runnable {
            try {
                Log.d(TAG, "gfx.getBgType() =" + gfx?.bgType.toString())
                if (gfx?.bgType === GraphicsParams.BgType.single) {
                    backgroundIsImage()
                    Log.d(TAG, "BackgroundChanger GraphicsParams.BgType.single")
                    // Both gradient stops use the start colour, which gives a flat fill at the
                    // given opacity.
                    val gd = DrawableGradient(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        intArrayOf(
                            Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor)),
                            Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor))
                        ),
                        gfx.opacity, 0
                    )
                    loadImageIntoBackground(gd)
                } else if (gfx?.bgType == GraphicsParams.BgType.gradient) {
                    Log.d(TAG, "BackgroundChanger GraphicsParams.BgType.gradient")
                    backgroundIsImage()
                    val gd = DrawableGradient(
                        gfx!!.orientation,
                        intArrayOf(
                            Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor)),
                            Color.parseColor(ViewUtils.checkColor(gfx.endBackgroudColor))
                        ),
                        gfx.opacity,
                        0
                    )
                    loadImageIntoBackground(gd)
                } else if (!StringUtilities.isNullOrEmpty(gfx?.backgroundImagePath)) {
                    Log.d(TAG, "BackgroundChanger isVideoExtantion(" + gfx?.backgroundImagePath)
                    // The extension decides between video and image. Video also requires API level
                    // 16 or higher, and anything else falls through to the image branch.
                    if (isVideoExtantion(FileSystemUtilites.getFileExtention(gfx?.backgroundImagePath)) && Build.VERSION.SDK_INT >= 16) {
                        Log.d(TAG, "BackgroundChanger GraphicsParams.BgType.gradient")
                        backgroundIsVideo()
                        // Playback starts only when no video background is already running, so
                        // repeated runs for the same video leave the player alone. isBackground is
                        // set to true afterwards either way.
                        if (!isBackground) {
                            Log.d(
                                TAG,
                                "gfx?.backgroundImagePath video = " + gfx?.backgroundImagePath?.replace("/%basedir%",
                                    Preferences.getKeyBaseDir(this).toString()
                                )
                            )
                            // The /%basedir%/ placeholder is replaced with the stored base
                            // directory before the path becomes a file Uri.
                            playExoplayer(
                                gfx!!.backgroundImagePath?.replace(
                                    "/%basedir%/",
                                    Preferences.getKeyBaseDir(this).toString()
                                )?.let { getUriFromFile(it) },
                                findViewById(R.id.player_view)
                            )
                        }
                        isBackground = true

                    } else {
                        Log.d(
                            TAG,
                            "gfx?.backgroundImagePath = " + gfx?.backgroundImagePath?.replace(
                                "/%basedir%/",
                                com.bradabex.viggoandroidtvlauncher.preferences.Preferences.getKeyBaseDir(
                                    this
                                ).toString()
                            )
                        )
                        // Clearing the flag lets the next video background start the player again.
                        isBackground = false
                        backgroundIsImage()
                        val backgroundImgPath =
                            gfx?.backgroundImagePath?.replace(
                                "/%basedir%/",
                                com.bradabex.viggoandroidtvlauncher.preferences.Preferences.getKeyBaseDir(
                                    this
                                ).toString()
                            )
                        backgroundImgPath?.let { loadImageIntoBackground(it) }
                    }
                } else {
                    // This branch runs when bgType is neither single nor gradient and there is no
                    // image path. If gfx is null, gfx!! throws, and the catch below logs the
                    // exception.
                    backgroundIsImage()
                    val drawable = DrawableGradient(
                        gfx?.orientation,
                        intArrayOf(
                            Color.parseColor(ViewUtils.checkColor(gfx?.startBackgroundColor)),
                            Color.parseColor(
                                ViewUtils.checkColor(
                                    gfx?.endBackgroudColor
                                )
                            )
                        ),
                        gfx!!.opacity, 0
                    )
                    ViewUtils.setBackgroundDrawable(findViewById(R.id.relback), drawable)
                }
            } catch (e: Exception) {
                Log.e(TAG, "iconWithTextBackgroundChanger Runnable", e)
            }
        }
        return runnable
    }

    private fun isActionTipePlayVideo(tile: Tile?): Boolean {
        // PLAY_MOVIE_CLOSE counts as video playback only when it carries an actionParam. A null
        // tile or action gives false.
        if (tile?.action?.actionType === Action.ActionType.PLAY_MOVIE_REPEATEDLY
            || tile?.action?.actionType === Action.ActionType.PLAY_MOVIE_DIRECTLY
            || tile?.action?.actionType === Action.ActionType.PLAY_MOVIE
            || (tile?.action?.actionType == Action.ActionType.PLAY_MOVIE_CLOSE && tile?.action!!.actionParam != null)
        )
            return true
        return false
    }

    private fun getUriFromFile(filePath: String): Uri? {
        return Uri.fromFile(File(filePath))
    }

    private fun isVideoExtantion(extantion: String?): Boolean {
        // The match is exact and case-sensitive, so "MP4" or a null extension returns false.
        val exts = arrayOf("mp4", "m4p", "3gp", "avi", "mov", "wmv", "flv", "mkv", "ts")
        for (ext in exts)
            if (extantion == ext) return true

        return false

    }

    // Returns the current player unless it has been released; otherwise creates a new one.
    internal fun getPlayerInstanse(): SimpleExoPlayer {
        Log.d("playerisRelesed ", isRelesed.toString())
        // The existing player is reused only while it exists and isRelesed is false. Otherwise a
        // new instance is returned and isRelesed is reset, but exoPlayer is not updated here.
        if (exoPlayer != null && !isRelesed) {
            return exoPlayer as SimpleExoPlayer
        }
        isRelesed = false
        return ExoPlayerFactory.newSimpleInstance(this.applicationContext, trackSelector)
    }


    /**
     * path may be a file path string or a Drawable. The current background is kept as the
     * placeholder while loading, and the logo is shown if loading fails.
     */
    private fun loadImageIntoBackground(path: Any?) {
        try {
            Glide.with(this)
                .load(path)
                .apply(
                    RequestOptions().transforms(
                        CenterCrop()
                    ).placeholder(findViewById<ImageView>(R.id.relback).drawable)
                    .error(R.drawable.viggologo)
                ).into(findViewById<ImageView>(R.id.relback))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
