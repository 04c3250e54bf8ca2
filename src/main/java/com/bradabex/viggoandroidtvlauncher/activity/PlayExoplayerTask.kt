/*
 * Sets up muted, looping background video for the activity. invoke runs as the body of an Anko
 * async call. It replaces the activity's bandwidth meter, track selection factory and track
 * selector, and builds a progressive media source for the uri. In the uiThread block, the player
 * comes from getPlayerInstanse and is configured there. It is bound to the view and prepared with
 * that source only when the menu tile is not a video tile. These activity fields are overwritten
 * on every call.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.net.Uri
import android.util.Log
import android.view.View
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES
import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileViewWithVideoView
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Builds the media source off the UI thread, then builds and attaches the player on the UI
 * thread. Returns the uiThread result, which is false when the activity is gone and the block
 * never ran.
 */
class PlayExoplayerTask(private val activity: BradabexScrollMainActivity, private val uri: Uri,  private val playerView: PlayerView?) : (AnkoAsyncContext<BradabexScrollMainActivity>) -> Boolean {
    override fun invoke(context: AnkoAsyncContext<BradabexScrollMainActivity>): Boolean {
        Log.d("doAsync", "NotuiThread!!!")
        // The meter feeds the data source below. The cast there relies on it still being a
        // DefaultBandwidthMeter.
        activity.bandwidthMeter = DefaultBandwidthMeter()
        activity.videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        // The selector is built from the factory stored on the line above, so these two
        // assignments must keep this order.
        activity.trackSelector = DefaultTrackSelector(activity.videoTrackSelectionFactory)
        val dataSourceFactory = DefaultDataSourceFactory(activity.applicationContext,
                Util.getUserAgent(activity.applicationContext, "Bradabex"), activity.bandwidthMeter as DefaultBandwidthMeter)
        // Both flags are OR-ed into one bitmask that applies only to the TS extractor.
        val extractorsFactory = DefaultExtractorsFactory().setTsExtractorFlags(FLAG_ALLOW_NON_IDR_KEYFRAMES or FLAG_DETECT_ACCESS_UNITS)
        // This only builds the source; nothing loads until prepare runs on the UI thread.
        val videoSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                .createMediaSource(MediaItem.fromUri(uri))
        return context.uiThread {
            // The settings below apply in both branches; only visibility, view binding and prepare
            // depend on the tile.
            activity.exoPlayer = activity.getPlayerInstanse()
            activity.exoPlayer?.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
            activity.exoPlayer?.repeatMode = Player.REPEAT_MODE_ONE
            activity.exoPlayer?.playWhenReady = true
            activity.exoPlayer?.volume = 0F
            Log.d("videoBack", "tileFromMenuItem " + activity.tileFromMenuItem + ", tileFromMenuItem is BradabexTileViewWithVideoView ${activity.tileFromMenuItem is BradabexTileViewWithVideoView}")
            // A video tile plays its own video, so the background player stays paused
            if (activity.tileFromMenuItem != null && activity.tileFromMenuItem is BradabexTileViewWithVideoView) {
                activity.exoPlayer?.playWhenReady = false
                // Leaves the lambda only; the player stays unprepared and the view is untouched.
                return@uiThread
            } else {
                Log.d("doAsync", "uiThread")
                playerView?.visibility = View.VISIBLE
                // Clearing first forces a fresh binding even when getPlayerInstanse returns the
                // same player as before.
                playerView?.player = null
                playerView?.player = activity.exoPlayer
                activity.exoPlayer?.prepare(videoSource)
            }
        }
    }
}
