package com.bradabex.viggoandroidtvlauncher.ui.home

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
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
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
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel
import java.io.File

class HomeFragment : BaseFragment<MainViewModel>() {

    companion object {
        var TAG = "BradabexScrollMainActivity"
        /**
         * Starts true, so the first read of playerInstanse always builds a new player.
         */
        var isRelesed = true

        fun setIsRelesed(b: Boolean) {
            isRelesed = b
        }

        fun removeTileFromMenuItem() {
        }
    }

    internal var exoPlayer: SimpleExoPlayer? = null
    private var isBackground = false
    internal var tileFromMenuItem: BradabexTileView? = null

    // Sets the home screen background (single color, gradient, video or image) from the graphics parameters.
    private fun iconWithTextBackgroundChanger(gfx: GraphicsParams?): Runnable {
        return Runnable {
            // requireView throws once the view is gone, and parseColor throws on a color string it
            // can't read. Both land in the catch, which only logs and leaves the old background in
            // place.
            try {
                Log.d(TAG, "gfx.getBgType() =" + gfx?.bgType.toString())
                // Using the start color for both ends turns the gradient into a flat fill.
                if (gfx?.bgType === GraphicsParams.BgType.single) {
                    backgroundIsImage()
                    Log.d(TAG, "BackgroundChanger GraphicsParams.BgType.single")
                    loadImageIntoBackground(
                        DrawableGradient(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            intArrayOf(
                                Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor)),
                                Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor))
                            ),
                            gfx.opacity,
                            0
                        )

                    )
                } else if (gfx?.bgType === GraphicsParams.BgType.gradient) {
                    Log.d(TAG, "BackgroundChanger GraphicsParams.BgType.gradient")
                    backgroundIsImage()
                    loadImageIntoBackground(
                        DrawableGradient(
                            gfx.orientation,
                            intArrayOf(
                                Color.parseColor(ViewUtils.checkColor(gfx.startBackgroundColor)),
                                Color.parseColor(ViewUtils.checkColor(gfx.endBackgroudColor))
                            ),
                            gfx.opacity,
                            0
                        )
                    )

                } else if (!StringUtilities.isNullOrEmpty(gfx?.backgroundImagePath)) {

                    Log.d(TAG, "BackgroundChanger isVideoExtantion(" + gfx?.backgroundImagePath)
                    if (isVideoExtantion(FileSystemUtilites.getFileExtention(gfx?.backgroundImagePath)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Log.d(TAG, "BackgroundChanger GraphicsParams.BgType.gradient")
                        backgroundIsVideo()
                        // Playback starts only on the first video run. Later runs leave the
                        // running video alone until the image branch resets the flag.
                        if (isBackground == false) {
                            Log.d(
                                TAG,
                                "3 gfx?.backgroundImagePath video = " + gfx?.backgroundImagePath?.replace(
                                    "/%basedir%",
                                    Preferences.getKeyBaseDir(requireContext()).toString()
                                )
                            )

                            // The base-dir placeholder in the stored path is swapped for the
                            // directory from Preferences, then the path is turned into a file URI.
                            playExoplayer(
                                gfx!!.backgroundImagePath?.replace(
                                    "/%basedir%/",
                                    Preferences.getKeyBaseDir(requireContext()).toString()
                                )
                                    ?.let { getUriFromFile(it) },
                                requireView().findViewById(R.id.player_view)
                            )
                        }
                        isBackground = true

                    } else {
                        Log.d(
                            TAG,
                            "4 gfx?.backgroundImagePath = " + gfx?.backgroundImagePath?.replace(
                                "/%basedir%/",
                                Preferences.getKeyBaseDir(requireContext()).toString()
                            )
                        )
                        // Clearing the flag lets a later switch back to a video restart playback.
                        isBackground = false
                        backgroundIsImage()
                        gfx?.backgroundImagePath?.replace(
                            "/%basedir%/",
                            Preferences.getKeyBaseDir(requireContext()).toString()
                        )?.let { loadImageIntoBackground(it) }
                    }
                } else {
                    // This is the fallback when there is no type and no path. The gradient is set
                    // directly, without Glide. A null gfx reaches the !! below and ends in the
                    // catch.
                    backgroundIsImage()
                    ViewUtils.setBackgroundDrawable(
                        requireView().findViewById<ImageView>(
                            R.id.relback
                        ), DrawableGradient(
                            gfx?.orientation,
                            intArrayOf(
                                Color.parseColor(ViewUtils.checkColor(gfx?.startBackgroundColor)),
                                Color.parseColor(ViewUtils.checkColor(gfx?.endBackgroudColor))
                            ),
                            gfx!!.opacity,
                            0
                        )
                    )
                }
            } catch (e: java.lang.Exception) {
                Log.e(TAG, "iconWithTextBackgroundChanger Runnable", e)
            }
        }
    }

    private fun backgroundIsImage() {
        requireView().findViewById<ImageView>(R.id.relback)?.visibility = View.VISIBLE
        requireView().findViewById<PlayerView>(R.id.player_view)?.visibility = View.GONE
    }

    private fun backgroundIsVideo() {
        // When the menu tile is a video tile, the background video is paused and both views keep
        // their current visibility.
        if (tileFromMenuItem != null && tileFromMenuItem is BradabexTileViewWithVideoView) {
            exoPlayer?.playWhenReady = false
        } else {
            requireView().findViewById<ImageView>(R.id.relback).visibility = View.GONE
            requireView().findViewById<PlayerView>(R.id.player_view)?.visibility = View.VISIBLE
        }
    }


    private fun isActionTipePlayVideo(tilePlay: Tile?): Boolean {
        // && binds tighter than ||, so the actionParam check applies only to PLAY_MOVIE_CLOSE. A
        // PLAY_MOVIE tile with a null param still returns true.
        return ((tilePlay?.action?.actionType === Action.ActionType.PLAY_MOVIE_REPEATEDLY || tilePlay?.action?.actionType === Action.ActionType.PLAY_MOVIE_DIRECTLY || tilePlay?.action?.actionType === Action.ActionType.PLAY_MOVIE || tilePlay?.action?.actionType === Action.ActionType.PLAY_MOVIE_CLOSE && tilePlay.action?.actionParam != null))
    }

    private fun getUriFromFile(fileName: String): Uri? {
        val file = File(fileName)
        return Uri.fromFile(file)
    }
    private fun isVideoExtantion(gfxExtantion: String?): Boolean {
        val extentions = arrayOf(
            "mp4", "m4p",
            "3gp", "avi", "mov", "wmv", "flv", "mkv", "ts"
        )
        // The match is exact and case-sensitive, so "MP4" or a null extension counts as an image.
        for (extention in extentions) {
            if (gfxExtantion == extention) {
                return true
            }
        }
        return false
    }

    internal val playerInstanse: SimpleExoPlayer
        get() {
            Log.d("playerisRelesed ", isRelesed.toString())
            // A new player is built when none exists or the shared flag says the last one was
            // released. The flag is cleared here, but the result is not stored in exoPlayer, so
            // the caller must keep it or every call builds another one.
            return if (exoPlayer == null || isRelesed) {
                isRelesed = false
                SimpleExoPlayer.Builder(requireContext()).build()
            } else
                exoPlayer!!
        }

    private fun loadImageIntoBackground(resourse: Any?) {
        try {
            // Using the current drawable as the placeholder keeps the old background visible while
            // the new one loads. A failed load shows the logo.
            Glide.with(this).load(resourse).apply(
                RequestOptions().transforms(CenterCrop())
                    .placeholder(requireView().findViewById<ImageView>(R.id.relback).drawable)
                    .error(R.drawable.viggologo)
            ).into(
                requireView().findViewById<ImageView>(R.id.relback)

            )
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    override fun getResId(): Int {
        return R.layout.activity_main

    }

}
