package com.bradabex.viggoandroidtvlauncher.ui.home

import android.net.Uri
import android.util.Log
import com.google.android.exoplayer2.C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Runs inside Anko doAsync, off the UI thread: builds the media source here, then creates and
 * configures the player on the UI thread and leaves all view work to PlayerUiLambda.
 */
class PlayExoplayerTask(val fragment: HomeFragment, private val uri: Uri, val playerView: PlayerView?) :
    (AnkoAsyncContext<HomeFragment>) -> Boolean {
    override fun invoke(context: AnkoAsyncContext<HomeFragment>): Boolean {
        Log.d("doAsync", "NotuiThread!!!")
        // 1. Create a default TrackSelector
        val bandwidthMeter = DefaultBandwidthMeter()
        // Kept on the fragment because the data source factory below reads it back from there and
        // casts it to DefaultBandwidthMeter.
        fragment.bandwidthMeter = bandwidthMeter
        fragment.videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        fragment.trackSelector = DefaultTrackSelector(fragment.videoTrackSelectionFactory)

        // Produces DataSource instances through which media data is loaded.
        val dataSourceFactory = DefaultDataSourceFactory(fragment.requireContext(), Util.getUserAgent(fragment.requireContext(), "Bradabex"), fragment.bandwidthMeter as DefaultBandwidthMeter)
// This is the MediaSource representing the media to be played.
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory().setTsExtractorFlags(9))
            .createMediaSource(MediaItem.fromUri(uri))
        // uiThread returns false without running the lambda when the fragment is no longer
        // referenced; otherwise it returns true.
        return context.uiThread { homeFragment ->
            fragment.exoPlayer = fragment.getPlayerInstanse()
            fragment.exoPlayer?.setVideoScalingMode(VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            // Muted, repeating the single item, and starting as soon as prepare finishes.
            fragment.exoPlayer?.repeatMode = Player.REPEAT_MODE_ONE
            fragment.exoPlayer?.playWhenReady = true
            fragment.exoPlayer?.volume = 0F
            PlayerUiLambda(this@PlayExoplayerTask, videoSource)(homeFragment)
        }
    }
}
