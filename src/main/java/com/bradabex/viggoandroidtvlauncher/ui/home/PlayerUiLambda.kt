/*
 * Runs on the UI thread after PlayExoplayerTask has created the player and the media source. It
 * attaches the player to the view and prepares playback, unless a video tile is currently
 * selected.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.util.Log
import android.view.View
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithVideoView

class PlayerUiLambda(private val task: PlayExoplayerTask, private val videoSource: ProgressiveMediaSource) : (HomeFragment) -> Unit {

        override fun invoke(it: HomeFragment) {
            Log.d("videoBack", "tileFromMenuItem ${task.fragment.tileFromMenuItem}, tileFromMenuItem is BradabexTileViewWithVideoView ${task.fragment.tileFromMenuItem is BradabexTileViewWithVideoView}")
            // When the selected tile is a BradabexTileViewWithVideoView, playback is paused and
            // the source is never prepared, so the view keeps whatever player it had.
            if (task.fragment.tileFromMenuItem != null && task.fragment.tileFromMenuItem is BradabexTileViewWithVideoView) {
                task.fragment.exoPlayer?.playWhenReady = false
                return
            }
            Log.d("doAsync", "uiThread")
            // If playerView is null, every view step is skipped, but the player is still prepared
            // with the source.
            task.playerView?.visibility = View.VISIBLE
            // and we are setting our player
            // to our default player view.
            task.playerView?.setPlayer(null)
            task.playerView?.setPlayer(task.fragment.exoPlayer)

            // we are setting media source to
            // exoplayer  having resource video url.
            task.fragment.exoPlayer?.prepare(videoSource)
        }

}
