/*
 * A tile view that plays a live stream through one ExoPlayer instance, using an HLS source when
 * the address contains "http" and a UDP progressive source otherwise. play() builds the media
 * source with setSource or setUDPSource, then invalidatePlayer prepares the player and attaches it
 * to the PlayerView that createVideoView inflates; if createVideoView has not run yet, playback
 * starts without a visible surface. A player listener shows a spinner while buffering and an error
 * label on failure, finding both through rootView. setTitle shows a caption overlay that a
 * debounced subscription hides again, and releaseView frees the player and that subscription.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.UdpDataSource
import com.google.android.exoplayer2.util.Util
import com.jakewharton.rxbinding.widget.RxTextView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.`object`.Point
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class BradabexViewWithIPTVExoplayer(context: Context, tile: Tile, size: Point, location: Point) : BradabexTileView(context, tile, size, location) {

    private var bandwidthMeter: DefaultBandwidthMeter
    private var trackSelector: TrackSelector? = null
    private var player: SimpleExoPlayer
    /**
     * Set by setSource or setUDPSource and force-unwrapped by invalidatePlayer, so a source must
     * be built before the player is prepared.
     */
    private var mediaSource: MediaSource? = null
    var subscriber: Subscription? = null
    private var tileView: View? = null
    private var TAG = "BradabexViewWithIPTVExoplayer"
    /**
     * The last address passed to play. play and setUDPSource compare against it so that the same
     * stream is not rebuilt.
     */
    private var sourceUrl: Uri? = null

    /**
     * Applied only inside invalidatePlayer, so changing it has no effect until the next stream is
     * prepared.
     */
    var playWhenReady = true

    init {
        bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        AdaptiveTrackSelection.Factory()
        // Built once per view. The same bandwidth meter is passed to the HLS data source factory
        // in setSource, so adaptive track selection sees that transfer rate.
        player = SimpleExoPlayer.Builder(context)
                .setBandwidthMeter(bandwidthMeter)
                .setTrackSelector(DefaultTrackSelector(context, AdaptiveTrackSelection.Factory()))
                .build()

        player.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                error.printStackTrace()
                Log.d(TAG, "onPlayerError(error: ${error.cause?.message}")
                // The label stays visible until invalidatePlayer hides it when the next stream is
                // prepared.
                rootView?.findViewById<TextView>(R.id.tv_error_exo)?.visibility = View.VISIBLE
                super.onPlayerError(error)
            }

            override fun onLoadingChanged(isLoading: Boolean) {
                Log.d(TAG, "onLoadingChanged(isLoading: $isLoading)")
            }

            override fun onPositionDiscontinuity(reason: Int) {
                Log.d(TAG, "onPositionDiscontinuity(reason: $reason)")
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
                Log.d(TAG, "onRepeatModeChanged(repeatMode: $repeatMode)")
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                Log.d(TAG, "onShuffleModeEnabledChanged(shuffleModeEnabled: $shuffleModeEnabled)")
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                Log.d(TAG, "onPlayerStateChanged(playWhenReady: $playWhenReady, playbackState: $playbackState)")
                // Only buffering shows the spinner; idle, ready and ended all hide it.
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)?.visibility = View.VISIBLE
                    }
                    else -> {
                        Log.d(TAG, "onPlayerStateChanged else exo_progress = ${rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)}")
                        rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)?.visibility = View.GONE
                    }
                }
            }

            override fun onSeekProcessed() {
            }

        })
    }

    fun setUDPSource(uri: Uri) {
        if (uri != sourceUrl) {
            var source = uri
            // Insert an empty user-info part ("@") right after the scheme separator
            if(!source.toString().contains("@")){
                source = Uri.parse(uri.toString().substring(0, uri.toString().indexOf("//") + 2) + "@" + uri.toString().substring(uri.toString().indexOf("//") + 2))
            }
            Log.d(TAG, "source = $source")
            // Every source opened by this factory gets a fresh UdpDataSource as its base source.
            val dataSourceFactory = DefaultDataSourceFactory(context, null, DataSource.Factory { UdpDataSource() })
            val extractorsFactory = DefaultExtractorsFactory()
            mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(source))
            // Stores the caller's uri, not the "@" form, so the comparison in play matches the
            // string that was passed in.
            sourceUrl = uri
        }
    }

    fun setSource(uri: Uri) {
        if (uri != sourceUrl) {
            // The user agent is built from "Bradabex" and the application context.
            val dataSourceFactory = DefaultDataSourceFactory(context, Util.getUserAgent(this.context, "Bradabex"), bandwidthMeter)
            // Unlike setUDPSource, this does not record sourceUrl; play does that after preparing.
            mediaSource = HlsMediaSource.Factory(dataSourceFactory).setExtractorFactory(DefaultHlsExtractorFactory()).createMediaSource(uri)
        }
    }

    fun invalidatePlayer() {
        rootView?.findViewById<TextView>(R.id.tv_error_exo)?.visibility = View.GONE
        // Throws if neither source setter has run.
        player.prepare(mediaSource!!)
        player.playWhenReady = playWhenReady
        // Does nothing until createVideoView has inflated tileView.
        tileView?.findViewById<PlayerView>(R.id.iptv_player_view)?.let { it.player = player }
    }

    fun createVideoView() {
        // The inflated layout fills this tile in both directions.
        tileView = View.inflate(context, R.layout.view_exo_iptv_video, null).apply { this?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT) }
        addView(tileView)
    }

    override fun simulateBuyClick(view: View?) {}

    fun setTitle(title: String?, urlPath: Any?) {
        Log.d(TAG, "title = $title")
        tileView?.findViewById<View>(R.id.exo_video_layout)?.visibility = View.VISIBLE
        tileView?.findViewById<TextView>(R.id.video_lable)?.let {
            it.text = title
            // Cancels any pending hide, so a timer left from an earlier title cannot hide the new
            // one.
            subscriber?.unsubscribe()
            // textChanges emits the current text on subscribe. Debounce restarts a 5000 ms timer
            // on each change, so the overlay hides five seconds after the last title change, and
            // the subscription then cancels itself so it fires only once.
            subscriber = RxTextView.textChanges(it)
                    .debounce(5000, java.util.concurrent.TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(
                            {
                                tileView?.findViewById<View>(R.id.exo_video_layout)?.visibility = View.INVISIBLE
                                subscriber?.let { it.unsubscribe() }
                            }
                    )
        }
        setTitleImage(urlPath)
    }

    fun play(str: String) {
        // This is a substring test, so "https" addresses also take the HLS path; every other
        // scheme goes to UDP.
        if (Uri.parse(str) != sourceUrl) {
            if (str.contains("http")) {
                setSource(Uri.parse(str))
            } else {
                setUDPSource(Uri.parse(str))
            }
            invalidatePlayer()
            // Recorded after preparing, so a failed preparation leaves the previous address in
            // place.
            sourceUrl = Uri.parse(str)
        }
    }

    fun setTitleImage(urlPath: Any?) {}

    override fun loadView() {}

    override fun loadAnimGif(GifUrl: String?) {}

    fun activateClock() {}

    fun deactivateClock() {}

    fun releaseView() {
        deactivateClock()
        // The player is only created in init, so once it is released this view cannot play again.
        player?.let { it.release() }
        subscriber?.let { it.unsubscribe() }
    }

    override fun HandleBackPressed(): Boolean = false

    override fun getSubViews(): Array<TextView>? {
        return null
    }

    override fun initView() {

    }

}
