/*
 * Shows a launcher tile that plays one video clip from a URL with ExoPlayer, with a play/pause
 * button, a buffering spinner and an error label. Each constructor builds the player and attaches
 * a listener that keeps the spinner, button icon and isError in step with playback. activate()
 * inflates the tile layout and resolves the clip URL on a background thread, then calls
 * setSource() on the UI thread to prepare the media and bind the PlayerView. Button clicks and
 * DPAD center presses go through play() and stop(). deactivate(), which also runs on detach,
 * releases the player and removes the layout, and the next activate() builds a new player with the
 * stored listener.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.interfaces.Dynamic
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.GraphicsParams
import com.bradabex.viggoandroidtvlauncher.`object`.Point
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils
import com.bradabex.viggoandroidtvlauncher.utilities.BradabexParamUtils
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import rx.Subscription
import timber.log.Timber


class BradabexTileViewWithVideoView : BradabexTileView,  Dynamic {

    internal var seekbar: SeekBar? = null
    var buttonPlay: ImageView? = null

    /**
     * One meter is shared by every data source factory that setSource() builds, across all
     * activations of this tile.
     */
    private var bandwidthMeter = DefaultBandwidthMeter()
    /**
     * Null between removeVideoView() and the next createVideoView(), so all code outside the
     * constructors reaches it through safe calls.
     */
    var player: SimpleExoPlayer? = null
    /**
     * Kept so that createVideoView() can attach the same listener to a replacement player after a
     * release.
     */
    private var playerListener: Player.EventListener? = null

    /**
     * The last source built by setSource(). play() prepares it again after an error, so it must be
     * set before play() can recover.
     */
    private var mediaSource: MediaSource? = null
    private var videoView: PlayerView? = null
    private var clock: BradabexDigitalClock? = null
    private var videolabel: TextView? = null
    /**
     * When true, createVideoView() wires the play button's click handler. The first two
     * constructors always set it, and the third takes it from its argument.
     */
    private var isImage = false
    private var isText = false
    /**
     * Set by onPlayerError and cleared by setSource() and play(). While it is set, the click
     * handler treats the tile as paused, so a click plays.
     */
    var isError: Boolean = false
    private var trackSelector: TrackSelector? = null
    /**
     * Set only by the six-argument constructor.
     */
    private var isIPTV = false
    var subscriber: Subscription? = null

    /**
     * The tile exposes no text sub views.
     */
    override fun getSubViews(): Array<TextView>? = null

    /**
     * Constructor used when the view is inflated from XML. It marks the tile as an image tile, so
     * the play button gets wired on activation.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The player is built at construction, so the listener exists before any activate(). After
        // a deactivate(), createVideoView() builds the next player.
        player = SimpleExoPlayer.Builder(context).build()

        player!!.addListener(object : Player.EventListener {
            // The error text stays visible and isError stays set until play(), which the play
            // button's click handler calls, or setSource() prepares the media source again.
            override fun onPlayerError(error: ExoPlaybackException) {
                error.printStackTrace()
                Log.d(TAG, "onPlayerError(error: ${error.cause?.message})")
                // Looked up through rootView, the top of the window's hierarchy, so the first view
                // with this id anywhere in the window is the one shown.
                val tv_error = rootView?.findViewById<TextView>(R.id.tv_error_exo)
                tv_error?.visibility = View.VISIBLE
                isError = true
                setPlayImage(R.drawable.video_play_icon)
                // Hands the error on to the interface's default handler after the tile's own UI
                // update.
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

            // Buffering shows the spinner. Every other state (ready, ended or idle) hides it and
            // switches the button to the pause icon while playWhenReady is set and the player is
            // not idle, otherwise to the play icon.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                Log.d(
                    TAG,
                    "onPlayerStateChanged(playWhenReady: $playWhenReady, playbackState: $playbackState)"
                )
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)?.visibility =
                            View.VISIBLE
                    }
                    else -> {
                        Log.d(
                            TAG,
                            "onPlayerStateChanged else exo_progress = ${rootView?.findViewById<View>(R.id.exo_progress_bar) as ProgressBar?}"
                        )
                        rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)?.visibility =
                            View.GONE

                        // Example: playWhenReady true in STATE_READY gives the pause icon. After
                        // an error the player sits in STATE_IDLE, so even with playWhenReady true
                        // the play icon is chosen.
                        setPlayImage(if (playWhenReady && playbackState != Player.STATE_IDLE) R.drawable.video_pause_icon else R.drawable.video_play_icon)
                    }
                }
            }

            // Seeks need no UI change here.
            override fun onSeekProcessed() {

            }
        }.also { playerListener = it })

        isImage = true
    }

    /**
     * Constructor for tiles built in code from a Tile model. Its listener behaves exactly like the
     * first constructor's.
     */
    constructor(context: Context, tile: Tile, size: Point, location: Point, isText: Boolean)
            : super(context, tile, size, location) {

        player = SimpleExoPlayer.Builder(context).build()

        player!!.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                error.printStackTrace()
                Log.d(TAG, "onPlayerError(error: ${error.cause?.message})")
                val tv_error = rootView?.findViewById<TextView>(R.id.tv_error_exo)
                tv_error?.visibility = View.VISIBLE
                isError = true
                setPlayImage(R.drawable.video_play_icon)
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
                Log.d(
                    TAG,
                    "onPlayerStateChanged(playWhenReady: $playWhenReady, playbackState: $playbackState)"
                )
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)?.visibility =
                            View.VISIBLE
                    }
                    else -> {
                        Log.d(
                            TAG,
                            "onPlayerStateChanged else exo_progress = ${rootView?.findViewById<View>(R.id.exo_progress_bar) as ProgressBar?}"
                        )
                        rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)?.visibility =
                            View.GONE

                        setPlayImage(if (playWhenReady && playbackState != Player.STATE_IDLE) R.drawable.video_pause_icon else R.drawable.video_play_icon)
                    }
                }
            }

            override fun onSeekProcessed() {

            }
        }.also { playerListener = it })

        this.isText = isText
        isImage = true
    }

    /**
     * Constructor that sets isImage from its argument and marks the tile as IPTV. The listener
     * matches the other two constructors.
     */
    constructor(
        context: Context,
        tile: Tile,
        size: Point,
        location: Point,
        isText: Boolean,
        isImage: Boolean
    )
            : super(context, tile, size, location) {
        player = SimpleExoPlayer.Builder(context).build()

        player!!.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                error.printStackTrace()
                Log.d(TAG, "onPlayerError(error: ${error.cause?.message})")
                val tv_error = rootView?.findViewById<TextView>(R.id.tv_error_exo)
                tv_error?.visibility = View.VISIBLE
                isError = true
                setPlayImage(R.drawable.video_play_icon)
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
                Log.d(
                    TAG,
                    "onPlayerStateChanged(playWhenReady: $playWhenReady, playbackState: $playbackState)"
                )
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)?.visibility =
                            View.VISIBLE
                    }
                    else -> {
                        Log.d(
                            TAG,
                            "onPlayerStateChanged else exo_progress = ${rootView?.findViewById<View>(R.id.exo_progress_bar) as ProgressBar?}"
                        )
                        rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)?.visibility =
                            View.GONE

                        setPlayImage(if (playWhenReady && playbackState != Player.STATE_IDLE) R.drawable.video_pause_icon else R.drawable.video_play_icon)
                    }
                }
            }

            override fun onSeekProcessed() {

            }
        }.also { playerListener = it })
        this.isText = isText
        this.isImage = isImage
        isIPTV = true
    }

    /**
     * Only logs. The view is built in activate(), not at initialization.
     */
    override fun initView() {
        Log.d(TAG, "initView")
    }

    override fun loadView() {
        Log.d(TAG, "loadView")
    }

    /**
     * A fresh tile layout and media source are built on each activation. The player itself is the
     * one created in the constructor, or a new one with the same listener after a deactivate().
     */
    override fun activate() {
        Log.d(TAG, "activate")
        createVideoView()
        if (isImage) {
        }

    }

    /**
     * Releases the player and drops the layout. activate() can run again afterwards and rebuilds
     * both.
     */
    override fun deactivate() {
        Log.d(TAG, "deactivate")
        removeVideoView()
    }

    /**
     * Deactivating before detach releases the player whenever the tile leaves the window, even if
     * no deactivate() call came first.
     */
    override fun onDetachedFromWindow() {
        deactivate()
        super.onDetachedFromWindow()
    }

    private var tileView: View? = null

    override fun simulateBuyClick(view: View) {

    }

    @SuppressLint("StaticFieldLeak")
    private fun createVideoView() {
        Log.d(TAG, "createVideoView")
        // The player is null after removeVideoView(). Example: activate, deactivate, activate
        // yields a second player carrying the same stored listener.
        if (player == null) {
            player = SimpleExoPlayer.Builder(context).build()
            playerListener?.let { player?.addListener(it) }
        }
        // Inflated with no parent, so layout params are set by hand before addView().
        tileView = View.inflate(context, R.layout.video_clip_closed_play, null)
        tileView?.run {
            layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            )
        }

        // These references are replaced on each activation and point into the newly inflated
        // layout.
        buttonPlay = tileView?.findViewById(R.id.video_play_button)

        clock = tileView?.findViewById(R.id.video_clock)

        videoView = tileView?.findViewById(R.id.player_view)
        videolabel = tileView?.findViewById(R.id.video_lable)

        // The URL is built on a background thread. setSource() then runs back on the UI thread, so
        // the player is only prepared from the main thread.
        doAsync {
            Timber.tag("ksdnl").w("actionType -> ${tile?.action?.actionType}")
            val localizedActionParam = actionParam.getLocalizedText(context)
            // Direct movie tiles loop forever and swap the "/%basedir%/" placeholder for a fixed
            // storage host. All other tiles use the stored base dir and then pass through
            // prepareBradabexText.
            val url_after_replace = if(tile?.action?.actionType==Action.ActionType.PLAY_MOVIE_DIRECTLY) {
                // The player only takes calls on the main thread.
                post { player?.repeatMode = Player.REPEAT_MODE_ALL }
                localizedActionParam?.replace(
                        "/%basedir%/","https://storage.example/"
                )
            } else {
                // Example: a parameter "/%basedir%/clip.mp4" with a stored base dir "X/" becomes
                // "X/clip.mp4" before prepareBradabexText handles it.
                BradabexParamUtils.prepareBradabexText(context, localizedActionParam.replace(
                        "/%basedir%/",
                        Preferences.getKeyBaseDir(context).toString()
                ))
            }

            uiThread {
                // A URL the player cannot load turns up later through onPlayerError, which sets
                // isError and shows the error label.
                val videoUri = Uri.parse(url_after_replace)
                setSource(videoUri)
            }
        }
        Log.d(TAG, "height=Size.getY()=" + this.size?.y)
        Log.d(TAG, "height=Size.getX()=" + this.size?.getX())
        // Without this handler, neither the play button nor a DPAD center press through
        // dispatchKeyEvent does anything.
        if (isImage) {

            buttonPlay?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    player?.let {
                        // Acts as a toggle. When playback is requested and no error is recorded,
                        // the closed-clip flag is cleared off the main thread and playback pauses.
                        // Otherwise it plays, preparing the source again after an error.
                        if (it.playWhenReady && !isError) {
                            this@BradabexTileViewWithVideoView.doAsync {
                                Preferences.setClosedClipPlaying(context, false)
                            }
                            // Only clears playWhenReady. The player stays prepared, so the next
                            // play() resumes from the same position.
                            stop()
                        } else
                            play()
                    }
                }
            })

        }
        videolabel?.text = tileTitle.getLocalizedText(context)
        // The style lookup and color parsing run off the main thread. The background is changed on
        // the UI thread only when the style has a non-empty text background color; otherwise the
        // layout's own color stays.
        doAsync {
            val style: GraphicsParams? = app.getStyleByName("ImageWithLabelTileStyle")

            if (style != null && !StringUtilities.isNullOrEmpty(style.getTextBackgroundColor())) {
                val mTextBackgroundColor = Color.parseColor(ViewUtils.checkColor(style.textBackgroundColor))

                uiThread {
                    val clockBackground = tileView?.findViewById<ConstraintLayout>(R.id.fl_cb_exo)
                    clockBackground?.setBackgroundColor(mTextBackgroundColor)
                }
            }
        }
        // Focus is requested so that key events reach this tile's dispatchKeyEvent.
        addView(tileView)
        requestFocus()

        videoView?.run {
        }
        Log.d(TAG, "viewCreated")
    }

    /**
     * Glide is given the application context, so this load follows the application's lifecycle
     * rather than this view's.
     */
    private fun setImage(target: ImageView, path: Any) {
        Glide.with(context.applicationContext).load(path).into(target)
    }

    /**
     * Returns early when no layout exists, for example on a detach after deactivate(), so repeated
     * deactivation does nothing more.
     */
    private fun removeVideoView() {
        if (videoView == null) {
            return
        }
        stop()

        player?.run {
            // The released player is cleared here. A later activate() builds a new one with the
            // same listener.
            release()
        }
        player = null
        // Drops the tile layout. The next activate() inflates a fresh one.
        removeAllViews()
        videoView = null
    }

    /**
     * Builds a progressive source for a single media file, requests playback before preparing so
     * it starts once buffered, and clears any earlier error.
     */
    fun setSource(uri: Uri) {
        val dataSourceFactory =
                DefaultDataSourceFactory(context, Util.getUserAgent(context, "Bradabex"), bandwidthMeter)

        mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        player?.run{
            try {
                this.playWhenReady = true
            }  catch (e:Exception) {
                e.printStackTrace()
            }
        }
        // Cleared so that the button toggle treats the new source as playing.
        isError = false
        // Prepares the source that was just built, so mediaSource is set at this point.
        player?.prepare(mediaSource!!)
        // Bound after prepare(). findViewById searches only inside this tile's layout.
        findViewById<PlayerView>(R.id.player_view)?.setPlayer(player)
    }

    fun play() {
        // After an error the player needs prepare() again before it can play. Clearing the error
        // text here also resets isError.
        if (isError) {
            isError = false
            val tv_error = rootView?.findViewById<TextView>(R.id.tv_error_exo)
            tv_error?.visibility = View.GONE
            player?.run {
                mediaSource?.let { prepare(it) }
            }
            findViewById<PlayerView>(R.id.player_view)?.setPlayer(player)
        }
        player?.run{
            this.playWhenReady = true
        }
        // The icon is set at once. The listener sets it again when the player's state changes.
        setPlayImage(R.drawable.video_pause_icon)
    }

    /**
     * Pauses rather than stopping: the player stays prepared and keeps its position.
     */
    fun stop() {
        player?.run{
            this.playWhenReady = false
        }
        setPlayImage(R.drawable.video_play_icon)
    }

    /**
     * Accepts any model Glide can load, scaled to 50x50. If the load fails, the play icon is shown
     * instead.
     */
    fun setPlayImage(resource: Any) {
        buttonPlay?.run {
            Glide.with(this@BradabexTileViewWithVideoView.context).load(resource)
                .apply(
                    RequestOptions()
                        .override(50, 50)
                        .error(R.drawable.video_play_icon)
                ).into(this)
        }

    }

    /**
     * super.dispatchKeyEvent is never called, so children of this tile never receive key events.
     * Returning false always reports the event as unhandled to the parent.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {

        Log.i(TAG, "event = $event")
        if (event != null) {
            // Only ACTION_DOWN counts, so one press toggles once rather than a second time on
            // release.
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.action == KeyEvent.ACTION_DOWN) {
                buttonPlay?.performClick()
            }
        }
        return false
    }

    override fun loadAnimGif(path: String) {

    }

    /**
     * Back is never consumed here and is left to the caller.
     */
    override fun HandleBackPressed(): Boolean {
        return false
    }

    companion object {
        /**
         * Log tag for all messages from this class.
         */
        private val TAG = BradabexTileViewWithVideoView::class.java.simpleName
    }
}
