/*
 * Hosts a TV channel player that sends each stream to one of two engines. UDP addresses go to a
 * LibVLC media player drawing on a SurfaceView, and all other addresses go to ExoPlayer as DASH or
 * HLS, with DRM when one is configured. play compares the new address with sourceUrl and switches
 * visibility and listeners between the engines. For ExoPlayer it calls setSource to build
 * mediaSource, then invalidateExoPlayer to prepare it. Both engines' listeners drive a shared
 * progress bar, error text and radio-icon callback, and the title methods animate an EPG overlay
 * that a shared Rx subscription hides after five seconds.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceView
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import android.widget.AdapterView

import androidx.annotation.AttrRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.MediaDrmCallback
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.UdpDataSource
import com.google.android.exoplayer2.util.Util
import com.jakewharton.rxbinding.widget.RxTextView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.manager.TvChannelManager
import com.bradabex.viggoandroidtvlauncher.model.tv.TvStyle
import com.bradabex.viggoandroidtvlauncher.network.CustomDrmCallback
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.tv.EpgItem

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * Extends ConstraintLayout so it can be placed in layouts; implementing IVLCVout.Callback lets
 * setUDPSource register this view on VLC's video output.
 */
class ViewPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), IVLCVout.Callback {

    /**
     * The same meter instance is used by every ExoPlayer built here, including those rebuilt by
     * initDrm and initDefaultDrm, and by the HTTP data source factory in setSource.
     */
    private var bandwidthMeter: DefaultBandwidthMeter = DefaultBandwidthMeter.Builder(getContext()).build()
    /**
     * Assigned in init and replaced by initDrm and initDefaultDrm; the PlayerView keeps the old
     * reference until invalidateExoPlayer rebinds it.
     */
    private var player: SimpleExoPlayer
    /**
     * Built by setSource and setUDPSource; the player only receives it when invalidateExoPlayer
     * runs.
     */
    private var mediaSource: MediaSource? = null
    private var trackSelector = null as TrackSelector?
    private var tileView: View? = null
    /**
     * Pending debounce that hides the title panels; each show replaces it, and releaseView cancels
     * it.
     */
    var subscriber : Subscription?=null
    /**
     * Last address accepted by play. play, playVLC and setUDPSource skip work when the new address
     * equals it, and stop and continuePlay test it for "udp" to decide whether VLC is active. The
     * ExoPlayer error listener clears it so the same address can be accepted again on retry.
     */
    private var sourceUrl: Uri? = null


    private var mLibVLC: LibVLC? = null
    /**
     * Created once in createVideoView and reused for every UDP stream; setUDPSource swaps its
     * media instead of recreating it.
     */
    var mVlcMediaPlayer: MediaPlayer? = null
    private var mVideoLayout: SurfaceView? = null
    private var TAG = "BradabexViewWithIPTVExoplayer"

    private val ASSET_FILENAME = "bbb.m4v"

    private val errorHandler = DefaultLoadErrorHandlingPolicy(5)

    private var  isTitleShow = false


    /**
     * Replaced by play for each new address; the ExoPlayer listener calls it with a retry count of
     * 1 to 3 after an unrecognised error.
     */
    var onError : ((retries: Int)->Unit)? = null
    /**
     * Receives the HTTP data source factory from setSource; a non-null result makes setSource
     * attach a DRM session manager. initDrm and initDefaultDrm set it to return a fixed callback.
     */
    var getDrm: ((factory: HttpDataSource.Factory?)->MediaDrmCallback?)? = null
    private var USE_TEXTURE_VIEW = false
    private var ENABLE_SUBTITLES = false
    /**
     * Full timestamp format fixed to UTC, independent of the device time zone.
     */
    val dataFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
    /**
     * Uses the device's default time zone; setTitle and updateTitle format EPG start and end times
     * with it, giving for example "20:00 - 21:30".
     */
    val dataFormatToShow = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Shared by every ExoPlayer instance built here and re-added after each rebuild; it drives the
     * progress bar, the error text and onRadioIconShow.
     */
    var exoplayerListenet : Player.EventListener = object :  Player.EventListener{
        // Counts consecutive unrecognised errors; it is reset on STATE_READY and after the fourth
        // failure.
        private var retries =0
        override fun onSeekProcessed() {}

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
            // Buffering shows the spinner and hides the radio icon. READY and every other state,
            // such as idle or ended, hide the spinner and show the icon again.
            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)?.visibility = View.VISIBLE
                    onRadioIconShow?.invoke(View.GONE)
                }
                Player.STATE_READY -> {
                    // A successful start means later errors begin a fresh count of up to three
                    // retries.
                    retries = 0
                    rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)?.visibility = View.GONE
                    onRadioIconShow?.invoke(View.VISIBLE)
                }
                else -> {
                    Log.d(TAG, "onPlayerStateChanged else exo_progress = " + rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar))
                    rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)?.visibility = View.GONE
                    onRadioIconShow?.invoke(View.VISIBLE)
                }
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            error.printStackTrace()
            Log.d(TAG, "onPlayerError(error: ${error.cause?.message}")
            // HTTP 404, 400, 403 and 401 are matched in the exception message and get a fixed text
            // without a retry. An error with a null message leaves the old text, but the text view
            // is still shown below.
            rootView?.findViewById<TextView>(R.id.tv_error_exo)?.apply {
                if (error.message != null) {
                    if (error.message?.contains("Response code: 404") == true) {
                        text = "This channel not available (error code: 404)"
                    } else if (error.message?.contains("Response code: 400") == true) {
                        text = "This channel is not supported (error code: 400)"
                    } else if (error.message?.contains("Response code: 403") == true) {
                       text = "This channel is not supported (error code: 403)"
                    }  else if (error.message?.contains("Response code: 401") == true)
                    {
                        text = "This channel is not supported (error code: 401)"
                    }
                    else {
                        // Trace: errors one to three call onError with 1, 2 and 3 and leave the
                        // text empty. The fourth error makes retries 4, so it is reset to 0 and
                        // the give-up message is shown.
                        retries++
                        Log.e("IUUEUEUU","retries "+retries)
                        if(retries>3) {
                            retries = 0
                            text = "Something went wrong (couldn't connect). Please press Home button and try again"
                        }else {
                            // Clearing sourceUrl lets play accept the same address again;
                            // otherwise play would treat it as a fullscreen request.
                            sourceUrl = null
                            onError?.invoke (retries)
                            text = ""
                        }

                    }
                }
            }
            // Shown for every error, including the retry branch where its text was just emptied.
            rootView?.findViewById<TextView>(R.id.tv_error_exo)?.visibility = View.VISIBLE

            super.onPlayerError(error)
        }

    }


    /**
     * Registered by createVideoView and playVLC, and removed by play when it switches to
     * ExoPlayer. It keeps the subtitle spinner in step with VLC's track list and mirrors the
     * ExoPlayer listener's handling of the spinner, error text and icon.
     */
    var vlcEventListener: MediaPlayer.EventListener = object : MediaPlayer.EventListener {
        override fun onEvent(event: MediaPlayer.Event?) {
            when (event?.type) {
                MediaPlayer.Event.MediaChanged -> {
                    // Falls back to a single "not found" entry when VLC reports no subtitle track
                    // list.
                    val subsList = mVlcMediaPlayer?.spuTracks?.map {
                        it.name
                    } ?: listOf("not found")
                    findViewById<Spinner>(R.id.subtitlesList).adapter = ArrayAdapter<String>(
                        context,
                        R.layout.spiner_item, subsList
                    )
                    findViewById<Spinner>(R.id.subtitlesList).onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onNothingSelected(p0: AdapterView<*>?) {
                            }

                            override fun onItemSelected(
                                p0: AdapterView<*>?,
                                p1: View?,
                                p2: Int,
                                p3: Long
                            ) {
                                // The spinner position is mapped to the track id at the same index
                                // of spuTracks, with 0 used when that lookup yields nothing.
                                mVlcMediaPlayer?.setSpuTrack(
                                    mVlcMediaPlayer?.spuTracks?.get(p2)?.id ?: 0
                                )
                            }

                        }
                }
                MediaPlayer.Event.Opening -> {
                    Log.d("myvlcLog", "event = opening")
                }
                MediaPlayer.Event.Playing -> {
                    Log.d("JIDD", "locale ${Preferences.getSubtitleLanguage(context).toLowerCase()}")
                    // Restores the language that changeSubtitles saved; both sides are lowercased,
                    // so the match ignores case. If no name matches, VLC's own selection stays.
                    mVlcMediaPlayer?.spuTracks?.let { spuTracks ->
                        // pick the first subtitle track whose name contains the saved language
                        val subsTracksDescription = spuTracks.firstOrNull {
                            it.name.toLowerCase().contains(
                                Preferences.getSubtitleLanguage(
                                    context
                                ).toLowerCase()
                            )
                        }
                        Log.d(
                            "JIDD",
                            "locale ${Preferences.getSubtitleLanguage(context).toLowerCase()} ${subsTracksDescription?.name} ${spuTracks.map { it.name.toLowerCase() }}"
                        )
                        if (subsTracksDescription != null) {
                            mVlcMediaPlayer?.setSpuTrack(subsTracksDescription.id)
                        }

                    }
                    Log.d("myvlcLog", "event = playing")
                    // The spinner is rebuilt on Playing as well as on MediaChanged, so it lists
                    // the tracks known once playback starts.
                    val subsList = mVlcMediaPlayer?.spuTracks?.map {
                        it.name
                    } ?: listOf("not found")
                    findViewById<Spinner>(R.id.subtitlesList).adapter = ArrayAdapter<String>(
                        context,
                        R.layout.spiner_item, subsList

                    )
                    findViewById<Spinner>(R.id.subtitlesList).onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onNothingSelected(p0: AdapterView<*>?) {
                            }

                            override fun onItemSelected(
                                p0: AdapterView<*>?,
                                p1: View?,
                                p2: Int,
                                p3: Long
                            ) {
                                mVlcMediaPlayer?.setSpuTrack(
                                    mVlcMediaPlayer?.spuTracks?.get(p2)?.id ?: 0
                                )
                            }

                        }
                }
                // Only reveals the error text; unlike the ExoPlayer path, it neither changes the
                // message nor retries.
                MediaPlayer.Event.EncounteredError -> {
                    Log.d("myvlcLog", "event = error")
                    rootView?.findViewById<TextView>(R.id.tv_error_exo)?.visibility = View.VISIBLE
                }

                MediaPlayer.Event.Buffering -> {
                    rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)?.visibility = View.VISIBLE
                    onRadioIconShow?.invoke(View.GONE)
                }

                else -> {
                    // Any other event is taken as a sign of progress, so the error text is hidden,
                    // except on Stopped and EndReached.
                    if (event?.type != MediaPlayer.Event.Stopped && event?.type != MediaPlayer.Event.EndReached)
                        rootView?.findViewById<TextView>(R.id.tv_error_exo)?.visibility = View.GONE

                    try {

                        // mesWidth and mesHidth remember the size last given to VLC, so
                        // setWindowSize runs only when the view size changes. For example, going
                        // from 0x0 to 1920x1080 pushes 1920x1080 once, and later events at that
                        // size skip the call.
                        if(mesHidth!=height || mesWidth!= width ){
                            mesWidth = width
                            mesHidth = height
                            mVlcMediaPlayer?.vlcVout?.setWindowSize(mesWidth, mesHidth)
                        }

                        (
                                "myVlc"
                                        to
                                        (" vlcVout: ${mVlcMediaPlayer?.currentVideoTrack?.height}, ${mVlcMediaPlayer?.currentVideoTrack?.height} ${width} ${height}")).apply {
                            Log.d( first,second)
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }

                    rootView?.findViewById<ProgressBar>(R.id.exo_progress_bar)?.visibility = View.GONE
                    onRadioIconShow?.invoke(View.VISIBLE)
                }
            }
        }

    }


    /**
     * Receives View.GONE while either engine buffers and View.VISIBLE otherwise.
     */
    var onRadioIconShow :((visibility: Int)->Unit)? = null
    /**
     * Last height and width that the event listener passed to VLC's setWindowSize; both start at
     * 0.
     */
    var mesHidth : Int =0
    var mesWidth : Int = 0
    /**
     * Invoked by play when the requested address is already the current one.
     */
    var onFullscreen : (()->Unit)? = null

    /**
     * Runs after the listener properties above are initialized, which createVideoView needs
     * because it registers vlcEventListener; moving this block above them would register null. The
     * VLC side is built before the ExoPlayer.
     */
    init {
        createVideoView()
        player = SimpleExoPlayer.Builder(context).setBandwidthMeter(bandwidthMeter).setTrackSelector(DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())).build()
        player.addListener(exoplayerListenet)

    }


    /**
     * Only reacts to a new address. After rewriting the URI, it gives VLC a fresh Media, starts
     * playback and sizes VLC's window at the next layout pass.
     */
    fun setUDPSource(uri: Uri) {
        if (uri != sourceUrl) {

            var udpUri = uri
            // VLC expects the multicast form udp://@host:port
            if(udpUri.toString().contains("udp", true) && !udpUri.toString().contains("@") ) {
                udpUri = Uri.parse("${udpUri.toString().substring(0, udpUri.toString().indexOf("//") + 2)}@${ udpUri.toString().substring(udpUri.toString().indexOf("//") + 2) }")
            }
            Log.d(TAG, "source = " + udpUri)
            // Registers this view for VLC surface callbacks; both callbacks are empty in this
            // class.
            mVlcMediaPlayer?.vlcVout?.addCallback(this)
            try {
                val media = Media(
                    mLibVLC, udpUri
                )
                mVlcMediaPlayer?.media = media
                // The local handle is released once the media has been set on the player.
                media.release()
            } catch (e: Exception) {
                // A failure while creating or setting the media ends the method before play is
                // called; play catches the resulting exception and only prints it.
                throw RuntimeException("Invalid asset folder")
            }
            mVlcMediaPlayer?.play()
                // One-shot listener: on the first layout change after this call, it removes itself
                // and gives VLC the view's measured size, replacing the 1x1 placeholder set by
                // createVideoView.
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener
                {
                    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        v!!.removeOnLayoutChangeListener(this)
                        mVlcMediaPlayer?.vlcVout?.setWindowSize(measuredWidth, measuredHeight)
                    }
                })


            // Builds an ExoPlayer progressive source that reads raw UDP, with a minimum load retry
            // count of 3, and stores it in mediaSource.
            val dataSourceFactory = DefaultDataSourceFactory(context, null as TransferListener?, DataSource.Factory {
                UdpDataSource()
            })

            mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(3))
                .createMediaSource(udpUri)
            // Stores the original, unrewritten uri, which is the form play compares against.
            sourceUrl = uri
        }
    }

    /**
     * Picks DASH when the address contains "mpd" anywhere, otherwise HLS, and adds DRM when getDrm
     * yields a callback. It only builds mediaSource; invalidateExoPlayer prepares it, so play
     * calls the two in that order.
     */
    fun setSource(uri: Uri) {

        // Sends a fixed user-agent string, reports transfers to bandwidthMeter and is also offered
        // to getDrm.
        val dataSourceFactory = DefaultHttpDataSourceFactory("okhttp/3.12.0", bandwidthMeter)
        val drmCallback = getDrm?.invoke(dataSourceFactory)
        Log.d(TAG, " callback = "+drmCallback)
        mediaSource = if (drmCallback != null) {
            // This is a plain substring test, so an address ending in "index.mpd", or any query
            // containing "mpd", is treated as DASH.
            if (uri.toString().contains("mpd")) {
                DashMediaSource.Factory(
                    DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory
                ).setDrmSessionManager(
                    DefaultDrmSessionManager.Builder().build(drmCallback))
                    .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(3))
                    .createMediaSource(uri)

            } else {
                // HLS sources get no custom load error policy, so ExoPlayer's default applies.
                HlsMediaSource.Factory(dataSourceFactory)
                    .setDrmSessionManager(
                        DefaultDrmSessionManager.Builder().build(drmCallback)
                    )
                    .setExtractorFactory(DefaultHlsExtractorFactory())
                    .createMediaSource(uri)
            }
        } else {
            if (uri.toString().contains("mpd")) {
                DashMediaSource.Factory(
                    DefaultDashChunkSource.Factory(dataSourceFactory), dataSourceFactory
                )   .setLoadErrorHandlingPolicy(DefaultLoadErrorHandlingPolicy(3))
                    .createMediaSource(uri)
            } else {
                HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(DefaultHlsExtractorFactory())
                    .createMediaSource(uri)
            }
        }

    }

    /**
     * Hides any previous error, prepares the player with the current mediaSource if one exists,
     * applies the playWhenReady field and binds the player to the PlayerView. It must run after
     * setSource and after any DRM rebuild so that the view shows the current player.
     */
    fun invalidateExoPlayer() {
        rootView?.findViewById<TextView>(R.id.tv_error_exo)?.visibility = View.GONE
        mediaSource?.let {
            player.prepare(it)
        }
        player.playWhenReady = playWhenReady
        tileView?.findViewById<PlayerView>(R.id.iptv_player_view)?.player = player

    }

    /**
     * Called once from init. It inflates the player layout as a full-size child, creates LibVLC
     * with verbose logging, audio time-stretch and yadif deinterlacing, and attaches VLC's output
     * to the layout's SurfaceView.
     */
    fun createVideoView() {
        tileView = View.inflate(context, R.layout.view_exo_iptv_video, null)
        tileView?.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        addView(tileView)
        var options = ArrayList<String>()
        options.add("-vvv")
        options.add("--audio-time-stretch")
        options.add("--deinterlace=-1")
        options.add("--deinterlace-mode=yadif")
        mLibVLC = LibVLC(context,options)
        mVlcMediaPlayer = MediaPlayer(mLibVLC)
        mVlcMediaPlayer?.setEventListener(vlcEventListener)
        // While this layout has no parent, rootView is the layout itself, and tileView was added
        // just above, so the SurfaceView inside it can be found here.
        mVideoLayout = rootView?.findViewById<SurfaceView>(R.id.vlc_player_view)
        var vlcVout = mVlcMediaPlayer?.vlcVout
        vlcVout?.setVideoView(mVideoLayout)
        vlcVout?.attachViews()

        if(mVideoLayout!=null && mVlcMediaPlayer!=null){
            // The 1x1 window is a placeholder until real sizes arrive from the layout listener in
            // setUDPSource or from the event listener.
            mVlcMediaPlayer?.vlcVout?.setWindowSize(1, 1)
            mVlcMediaPlayer?.setVideoScale(MediaPlayer.ScaleType.SURFACE_FILL)
            mVlcMediaPlayer?.vlcVout?.setWindowSize(1, 1)

        }


    }

    /**
     * Logs the raw measure specs and otherwise measures as ConstraintLayout does.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Log.d( "myVlc",(" on mesure: $widthMeasureSpec $heightMeasureSpec"))
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    /**
     * Shows the channel number, EPG block and label, slides the panels in and starts the
     * five-second hide timer. It returns early if the same number is already shown, leaving the
     * label, timer and isTitleShow untouched, so a second call with "7" only makes the EPG panel
     * visible again.
     */
    fun setTitle(number: String, titleText: String?, titleImage: Any?, epgItem: EpgItem?) {
        tileView?.findViewById<View>(R.id.player_epg_lable)?.let {
            it.visibility = View.VISIBLE
            if(it.findViewById<TextView>(R.id.channel_num).text.equals( "$number.")) return
            it.findViewById<TextView>(R.id.channel_num).text = "$number."
            // Fields are reset first so a channel without EPG data shows no stale programme; the
            // description text is cleared, but its visibility is left as it was.
            it.findViewById<TextView>(R.id.player_epg_show_name).visibility = View.GONE
            it.findViewById<TextView>(R.id.player_epg_description).text = ""
            it.findViewById<TextView>(R.id.player_epg_dutation).visibility = View.GONE
            if (epgItem != null) {
                if (!epgItem.name.isNullOrEmpty()) {
                    it.findViewById<TextView>(R.id.player_epg_show_name).text = epgItem.name
                    it.findViewById<TextView>(R.id.player_epg_show_name).visibility =
                        View.VISIBLE
                } else {
                    it.findViewById<TextView>(R.id.player_epg_show_name).visibility =
                        View.GONE
                }

                if (!epgItem.description.isNullOrEmpty()) {
                    it.findViewById<TextView>(R.id.player_epg_description).text =
                        epgItem.description
                    it.findViewById<TextView>(R.id.player_epg_description).visibility =
                        View.VISIBLE
                } else {
                    it.findViewById<TextView>(R.id.player_epg_description).text =
                        ""
                }
                // Start and end go through dataFormatToShow, giving for example "20:00 - 21:30" in
                // device time.
                it.findViewById<TextView>(R.id.player_epg_dutation).text =
                    dataFormatToShow.format(epgItem.start) + " - " + dataFormatToShow.format(
                        epgItem.end
                    )
                it.findViewById<TextView>(R.id.player_epg_dutation).visibility =
                    View.VISIBLE
            }
            slideUp(it)
        }

        tileView?.findViewById<View>(R.id.range)?.let {
            slideUp1(it)
        }

        isTitleShow = true
        tileView?.findViewById<TextView>(R.id.video_lable)?.let {
            // A null or blank title is shown as it is; any other title is localized through
            // TvChannelManager.
            val videoLabel = if(titleText.isNullOrBlank()){
                titleText
            }else {
                TvChannelManager.getLocalizedValue(titleText, context)
            }
            it.text = videoLabel
            // hide the title panels 5 seconds after the label last changed
            subscriber?.unsubscribe()
            // textChanges emits the current text on subscription, so even an unchanged label is
            // hidden after 5000 ms, and each further change restarts the wait. After hiding the
            // panels, the subscription cancels itself.
            subscriber = RxTextView.textChanges(it)
                    .debounce(5000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .subscribe(object : Action1<CharSequence> {
                        override fun call(sequence: CharSequence) {
                            isTitleShow = false
                            tileView?.findViewById<View>(R.id.player_epg_lable)?.let {
                                slideDown(it)
                            }
                            tileView?.findViewById<View>(R.id.range)?.let {
                                slideDown1(it)
                            }
                            subscriber?.unsubscribe()

                        }
                    })

        }
        setTitleImage(titleImage)
    }

    /**
     * Refreshes the EPG fields the same way setTitle does, but without the number check, the
     * animation or the timer, so it can update an overlay that is already on screen.
     */
    fun updateTitle(titleText: String?, titleImage: Any?, epgItem: EpgItem?) {
        tileView?.findViewById<View>(R.id.player_epg_lable)?.let {
            it.visibility = View.VISIBLE
            it.findViewById<TextView>(R.id.player_epg_show_name).visibility = View.GONE
            it.findViewById<TextView>(R.id.player_epg_description).text = ""
            it.findViewById<TextView>(R.id.player_epg_dutation).visibility = View.GONE
            if (epgItem != null) {
                if (!epgItem.name.isNullOrEmpty()) {
                    it.findViewById<TextView>(R.id.player_epg_show_name).text = epgItem.name
                    it.findViewById<TextView>(R.id.player_epg_show_name).visibility =
                        View.VISIBLE
                } else {
                    it.findViewById<TextView>(R.id.player_epg_show_name).visibility =
                        View.GONE
                }

                if (!epgItem.description.isNullOrEmpty()) {
                    it.findViewById<TextView>(R.id.player_epg_description).text =
                        epgItem.description
                    it.findViewById<TextView>(R.id.player_epg_description).visibility =
                        View.VISIBLE
                } else {
                    it.findViewById<TextView>(R.id.player_epg_description).text =
                        ""
                }
                it.findViewById<TextView>(R.id.player_epg_dutation).text =
                    dataFormatToShow.format(epgItem.start) + " - " + dataFormatToShow.format(
                        epgItem.end
                    )
                it.findViewById<TextView>(R.id.player_epg_dutation).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Slides the panels in only when they are hidden, then localizes the current label again and
     * restarts the five-second hide timer, so repeated calls extend the display.
     */
    fun showTitle() {
            if(!isTitleShow) {
                tileView?.findViewById<View>(R.id.player_epg_lable)?.let {
                    slideUp(it)
                }
                tileView?.findViewById<View>(R.id.range)?.let {
                    slideUp1(it)
                }
                isTitleShow=true
            }
            tileView?.findViewById<TextView>(R.id.video_lable)?.let {
                val videoLabel =  if(!it.text.isNullOrBlank()) {
                    TvChannelManager
                            .getLocalizedValue(it.text.toString(), context)
                }else {
                    it.text
                }

                it.text = videoLabel
                    subscriber?.unsubscribe()
                    subscriber = RxTextView.textChanges(it)
                            .debounce(5000, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                            .subscribe(object : Action1<CharSequence> {
                                override fun call(sequence: CharSequence) {
                                    isTitleShow = false
                                    tileView?.findViewById<View>(R.id.player_epg_lable)?.let {
                                        slideDown(it)
                                    }
                                    tileView?.findViewById<View>(R.id.range)?.let {
                                        slideDown1(it)
                                    }
                                    subscriber?.unsubscribe()

                                }
                            })

            }
        }


    /**
     * Entry point. An address equal to sourceUrl is treated as a fullscreen request; otherwise
     * "udp" anywhere in the address, in any case, selects VLC, and anything else selects
     * ExoPlayer. Any Exception is caught and printed.
     */
    fun play(uri: String, onError: ((retries: Int) -> Unit)? = null) {
        Log.d("kmdlskmd","play: if (Uri.parse(uri) == sourceUrl) -> "+(Uri.parse(uri) == sourceUrl))
        try {
            if (Uri.parse(uri) != sourceUrl ) {
                this.onError = onError
                if (!uri.contains("udp", true)) {
                    Log.i("kmdlskmd","EXO player used")
                    mVideoLayout?.visibility = View.GONE
                    tileView?.findViewById<PlayerView>(R.id.iptv_player_view)?.visibility = View.VISIBLE
                    // VLC is stopped and its listener detached so that its events no longer toggle
                    // the shared progress bar and error text.
                    mVlcMediaPlayer?.stop()
                    mVlcMediaPlayer?.setEventListener(null)
                    // Adds the shared listener to whichever player the PlayerView currently holds,
                    // before invalidateExoPlayer rebinds it.
                    tileView?.findViewById<PlayerView>(R.id.iptv_player_view)?.player?.addListener(
                        exoplayerListenet
                    )
                    setSource(Uri.parse(uri))
                    invalidateExoPlayer()
                } else {
                    Log.i("kmdlskmd","VLC player used")
                    playVLC(uri)
                }
                // Set after either branch; playVLC still sees the old value, so its own check
                // passes.
                sourceUrl = Uri.parse(uri)
            }else {
                onFullscreen?.invoke()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches the view to VLC: it shows the SurfaceView, stops ExoPlayer and detaches its
     * listener, registers the VLC listener again and loads the address.
     */
    fun playVLC(uri: String) {
        if (Uri.parse(uri) != sourceUrl) {
            mVideoLayout?.visibility = View.VISIBLE
            tileView?.findViewById<PlayerView>(R.id.iptv_player_view)?.visibility = View.GONE
            tileView?.findViewById<PlayerView>(R.id.iptv_player_view)?.player?.removeListener(
                exoplayerListenet
            )
            mVlcMediaPlayer?.setEventListener(vlcEventListener)
            tileView?.findViewById<PlayerView>(R.id.iptv_player_view)?.player?.stop()
            setUDPSource(Uri.parse(uri))
            sourceUrl = Uri.parse(uri)
        }
    }

    /**
     * Pauses rather than stops: ExoPlayer only drops playWhenReady, and VLC pauses only while a
     * UDP stream is playing, so continuePlay can resume both.
     */
    fun stop() {
        player.playWhenReady = false
        if (sourceUrl?.toString()?.contains("udp", true) == true && mVlcMediaPlayer?.isPlaying == true) mVlcMediaPlayer?.pause()
    }

    /**
     * Read by invalidateExoPlayer when it prepares a new source; stop and continuePlay change the
     * player directly and leave this field alone.
     */
    var playWhenReady = true
    fun continuePlay() {
        player.playWhenReady = true
        if (sourceUrl?.toString()?.contains("udp", true) == true) mVlcMediaPlayer?.play()
    }


    /**
     * Points ExoPlayer at a standard HTTP license server at drmUrl, then replaces the player with
     * a fresh one that carries the shared listener. The new player reaches the view only when
     * invalidateExoPlayer next runs, so call this before play.
     */
    fun initDefaultDrm(drmUrl: String) {
        val drmCallback = HttpMediaDrmCallback(drmUrl, DefaultHttpDataSourceFactory(Util.getUserAgent(context, "TvLauncher")))
        // setSource builds the DRM session manager of the next source from this callback.
        getDrm = { drmCallback }

        player.release()
         player = SimpleExoPlayer.Builder(context).setBandwidthMeter(bandwidthMeter).setTrackSelector(DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())).build()
        player.addListener(exoplayerListenet)
    }

    /**
     * Works like initDefaultDrm, but uses CustomDrmCallback, which also receives the token.
     */
    fun initDrm(drmUrl: String, token: String) {
        val drmCallback =  CustomDrmCallback(drmUrl, DefaultHttpDataSourceFactory(Util.getUserAgent(context, "TvLauncher")),token)
        // setSource builds the DRM session manager of the next source from this callback.
        getDrm = { drmCallback }

        player.release()
        player = SimpleExoPlayer.Builder(context).setBandwidthMeter(bandwidthMeter)
            .setTrackSelector(
                DefaultTrackSelector(context, AdaptiveTrackSelection.Factory())
            ).build()
        player.addListener(exoplayerListenet)
    }


    /**
     * Cycles VLC subtitles forward and saves the chosen track's language for the next Playing
     * event. Trace with track ids [1, 3, 5]: current 3 is index 1, so 5 is chosen; current 5 is
     * the last index, so selection wraps to 1; a current id not in the list counts as index 0, so
     * the second track is chosen.
     */
    fun changeSubtitles() {
        mVlcMediaPlayer?.let {
            if(it.spuTracks.isNullOrEmpty())Toast.makeText(context, "subtitles not found", Toast.LENGTH_SHORT).show()
            if (!it.spuTracks.isNullOrEmpty()) {
                var currentTrackIndex = it.spuTracks?.map { it.id }?.indexOf(it.spuTrack) ?: 0
                if (currentTrackIndex == -1) currentTrackIndex = 0
                if (currentTrackIndex < it.spuTracks!!.size - 1) {
                    it?.setSpuTrack(it.spuTracks!![currentTrackIndex + 1].id)
                } else {
                    it?.setSpuTrack(it.spuTracks!![0].id)
                }
                Toast.makeText(
                    context,
                    "subtitles (${it.spuTracks?.firstOrNull { track -> track.id == it.spuTrack }?.name})",
                    Toast.LENGTH_SHORT
                ).show()
                // Read again after setSpuTrack, so the saved name belongs to the newly selected
                // track.
                val trackName = it.spuTracks?.firstOrNull { track -> track.id == it.spuTrack }?.name
                if (trackName != null) {
                    // a language code in brackets, e.g. "[eng]", is stored instead of the full name
                    if (trackName.contains('[') && trackName.contains(']')) {
                        Preferences.setSubtitleLanguage(
                            context,
                            trackName.substring(trackName.indexOf('[') + 1, trackName.indexOf(']'))
                        )
                    } else {
                        Preferences.setSubtitleLanguage(
                            context,
                            trackName
                        )
                    }
                }
            }
        }
    }

    /**
     * Required by IVLCVout.Callback; nothing is done when surfaces are created or destroyed.
     */
    override fun onSurfacesCreated(p0: IVLCVout?) {
    }

    override fun onSurfacesDestroyed(p0: IVLCVout?) {
    }

    /**
     * Releases the ExoPlayer and VLC objects, cancels the hide timer and clears the saved subtitle
     * language, so the next session starts without one. Nothing here recreates the players
     * afterwards.
     */
    fun releaseView() {
        player.release()
        subscriber?.unsubscribe()
        Preferences.setSubtitleLanguage(context, "")
        mLibVLC?.release()
        mVlcMediaPlayer?.stop()
        mVlcMediaPlayer?.detachViews()
        mVlcMediaPlayer?.release()
    }

    /**
     * Starts one view height below its laid-out place and slides up over 500 ms, so a 120 px panel
     * starts 120 px lower. fillAfter keeps the end position.
     */
    fun slideUp(view: View) {
        view.visibility = View.VISIBLE
        val animate = TranslateAnimation(
            0F,                 // fromXDelta
            0F,                 // toXDelta
            view.height.toFloat(),  // fromYDelta
            0F
        )                // toYDelta
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    // slide the view from its current position to below itself
    fun slideDown(view: View) {
        // Visibility stays VISIBLE; fillAfter keeps the panel drawn shifted down by its own height
        // until slideUp runs.
        val animate = TranslateAnimation(
            0F,                 // fromXDelta
            0F,                 // toXDelta
            0F,                 // fromYDelta
            view.height.toFloat()
        ) // toYDelta
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
    }


    /**
     * Mirror of slideUp for the top panel: it starts one height above its place and slides down
     * into it.
     */
    fun slideUp1(view: View) {
        view.visibility = View.VISIBLE
        val animate = TranslateAnimation(
            0F,                 // fromXDelta
            0F,                 // toXDelta
            -view.height.toFloat(),  // fromYDelta
            0F
        )                // toYDelta
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    // slide the view from its current position to above itself
    fun slideDown1(view: View) {
        // fillAfter leaves the view drawn one height above its place; visibility is unchanged.
        val animate = TranslateAnimation(
            0F,                 // fromXDelta
            0F,                 // toXDelta
            0F,                 // fromYDelta
            -view.height.toFloat()
        ) // toYDelta
        animate.duration = 500
        animate.fillAfter = true
        view.startAnimation(animate)
    }

    /**
     * Builds a DASH source with no DRM and ExoPlayer's default error policy, unlike setSource.
     */
    private fun createDashSource(
        url: String,
        dataSourceFactory: DefaultDataSourceFactory
    ): DashMediaSource {

        return DashMediaSource.Factory(
            DefaultDashChunkSource.Factory(dataSourceFactory),
            dataSourceFactory
        ).createMediaSource(Uri.parse(url))

    }

    /**
     * Plain HLS counterpart of createDashSource, with the default extractor and no DRM.
     */
    private fun createHlsSource(
        url: String,
        dataSourceFactory: DefaultDataSourceFactory
    ): HlsMediaSource {
        return HlsMediaSource.Factory(dataSourceFactory).createMediaSource(
            Uri.parse(url)
        )
    }

    /**
     * Applies header and footer backgrounds from the style's player resources to views found among
     * this layout's children.
     */
    fun setStyle(tvStyle: TvStyle) {
        findViewById<ConstraintLayout>(R.id.player_header).setBackgroundResource(tvStyle.playerStyle.headerStyle)
        findViewById<ConstraintLayout>(R.id.relativeButtom).setBackgroundResource(tvStyle.playerStyle.footerStyle)
    }
    fun activateClock() {
    }

    fun deactivateClock() {
    }
    fun setTitleImage(resource: Any?) {
    }


}
