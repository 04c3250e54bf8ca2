package com.bradabex.viggoandroidtvlauncher.ui.home

import android.net.Uri
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel
import java.io.File
import java.io.FileNotFoundException
import org.jetbrains.anko.doAsyncResult
import org.jetbrains.anko.uiThread
import timber.log.Timber

class HomeFragment : BaseFragment<MainViewModel>() {
    internal var flipping = false
    private var popupParental: BradabexParentalControlPopupView? = null


    var tileFromMenuItem: BradabexTileView? = null


    private var isBackground = false
    private var isUp = true

    companion object {
        private var TAG = "BradabexScrollMainActivity"

    }

    private fun moveForward() {
        Log.d(TAG, childFragmentManager.fragments.lastOrNull().toString())
        // Moving forward is ignored while flipping or while a menu tile is set. It is also ignored
        // when the top child fragment is already a BaseTileFragment.
        if (!flipping && tileFromMenuItem == null) {
            if (childFragmentManager.fragments.lastOrNull() !is BaseTileFragment) {
                isUp = true
                try {
                    val recyclerView = view!!.findViewById<RecyclerView>(R.id.circle_recicler_view)
                    centerItemClicked(
                        (recyclerView.layoutManager as CustomLayoutManager).centerView,
                        isUp
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun removePopup() {
        // Clearing the reference after dismissing makes repeated calls no-ops.
        if (popupParental != null) {
            popupParental!!.dismiss()
            popupParental = null
        }
    }

    fun setInitialBackground(currentTile: Tile) {
        val body = DataManager.config.value?.template?.body

        // Video tiles take priority over displayType, so a video tile never gets an image
        // background.
        if (isActionTipePlayVideo(currentTile)) {
            playBackgroundVideoClip(currentTile)
        } else {
            Log.d(TAG, "BackgroundChanger displayType == ${currentTile.displayType}")
            if (currentTile.displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT) {
                Log.d(TAG, "BackgroundChanger displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT")
                iconWithTextBackgroundChanger(body).run()
            } else {
                Log.d(TAG, "BackgroundChanger displayType == NONONO BradabexTileView.DisplayType.ICON_WITH_TEXT")
                // External apps without an image get their launcher icon as background
                if (currentTile.action?.actionType == Action.ActionType.START_EXTERNAL_APP
                    && currentTile.imagePath.getLocalizedText(requireContext()) == ""
                ) {
                    // Each image branch clears isBackground and switches to image mode before
                    // loading, so the view is in image mode when the image arrives.
                    isBackground = false
                    backgroundIsImage()
                    try {
                        currentTile.action?.actionParam?.getLocalizedText(requireContext())?.let { packageName ->
                            requireActivity().packageManager?.getApplicationIcon(packageName)?.let {
                                loadImageIntoBackground(it)
                            }
                        }
                        // Returning skips the file lookup. If getApplicationIcon throws, control
                        // falls through to the file, resource and asset chain below with the empty
                        // image path.
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                try {
                    // Resolution order: a file on disk, then the whole path as an integer resource
                    // id, then an asset path. The placeholder's slashes are replaced too, so the
                    // base dir supplies its own separators. With base dir "/data/x/",
                    // "/%basedir%/img/a.png" becomes "/data/x/img/a.png".
                    if (File(
                            currentTile.imagePath?.getLocalizedText(requireContext())
                                ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())
                        ).exists()
                    ) {
                        Log.d(
                            TAG,
                            "currentTile.imagePath = ${currentTile.imagePath?.getLocalizedText(requireContext())
                                ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())}"
                        )
                        isBackground = false
                        backgroundIsImage()
                        val uri = Uri.fromFile(
                            File(
                                currentTile.imagePath?.getLocalizedText(requireContext())
                                    ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())
                            )
                        )
                        loadImageIntoBackground(uri)
                    } else {
                        // Not a file: try it as a resource id, otherwise as an asset path
                        try {
                            Log.d(
                                TAG,
                                "currentTile.imagePath = ${currentTile.imagePath?.getLocalizedText(requireContext())
                                    ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())}"
                            )
                            isBackground = false
                            backgroundIsImage()
                            loadImageIntoBackground(
                                Integer.parseInt(
                                    currentTile.imagePath?.getLocalizedText(requireContext())
                                        ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())
                                )
                            )
                        } catch (e: NumberFormatException) {
                            Log.d(
                                TAG,
                                "currentTile.imagePath = file:///android_asset/${currentTile.imagePath?.getLocalizedText(requireContext())
                                    ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())}"
                            )
                            isBackground = false
                            backgroundIsImage()
                            val uri = Uri.parse(
                                "file:///android_asset/${currentTile.imagePath?.getLocalizedText(requireContext())
                                    ?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())}"
                            )
                            loadImageIntoBackground(uri)
                        }
                    }
                } catch (e: Exception) {
                    iconWithTextBackgroundChanger(body).run()
                }
            }
        }
    }

    private fun playBackgroundVideoClip(currentTile: Tile?) {
        backgroundIsVideo()

        val localizedText = currentTile?.action?.actionParam?.getLocalizedText(requireContext())
        val uri: Uri
        // Direct movies replace the placeholder with the remote media host. Everything else is
        // resolved against the local base dir.
        if (currentTile?.action?.actionType == Action.ActionType.PLAY_MOVIE_DIRECTLY) {
            Timber.tag("ksdnl").w("Play movie by URL")

            uri = Uri.parse(
                localizedText?.replace(
                    "/%basedir%/",
                    "https://media-storage.example/"
                )
            )

        } else {
            Timber.tag("ksdnl").w("Play movie by FILE")

            uri = getUriFromFile(
                localizedText
                    ?.replace(
                        "/%basedir%/",
                        Preferences.getKeyBaseDir(requireContext()).toString()
                    ).toString()
            )
        }

        Timber.tag(TAG).d("2 gfx?.backgroundImagePath video = $localizedText")

        playExoplayer(uri, view!!.findViewById(R.id.player_view))
        Timber.tag("ksdnl").w("uri -> $uri")

        // This is reset after playback starts, matching the image branches.
        isBackground = false
    }

    private fun playExoplayer(uri: Uri, playerView: PlayerView) {

        doAsyncResult {
            // Measures bandwidth during playback. Can be null if not required.
            val defaultBandwidthMeter = DefaultBandwidthMeter()
            // Produces DataSource instances through which media data is loaded.
            val dataSourceFactory = DefaultDataSourceFactory(
                requireContext(), Util.getUserAgent(
                    requireContext(),
                    "yourApplicationName"
                ), defaultBandwidthMeter
            )
            // Produces Extractor instances for parsing the media data.
            val extractorsFactory = DefaultExtractorsFactory()

            // This is the MediaSource representing the media to be played.
            val videoSource = ExtractorMediaSource(
                uri,
                dataSourceFactory, extractorsFactory, null, null
            )
            val player: SimpleExoPlayer? =
                ExoPlayerFactory.newSimpleInstance(requireContext(), DefaultTrackSelector())

            playerView.player = player
            player!!.addListener(object : Player.EventListener {

                // If the video file is missing, show an app icon as background
                override fun onPlayerError(error: ExoPlaybackException?) {

                    Timber.tag(TAG).d("BackgroundChanger playExoplayer onPlayerError error == ${error?.sourceException}")

                    // Listener callbacks change views, so the work is posted through Anko's
                    // uiThread instead of running on the calling thread.
                    uiThread {
                        try {
                            // Only a missing source file triggers the icon fallback. Other
                            // playback errors leave the background as it is.
                            if (error?.sourceException is FileNotFoundException) {
                                for (item in MainActivity.installedAppsInfo) {

                                    val backgroundPackageName =
                                        item.activityInfo.packageName.length

                                    val notRegularAppName =
                                        !MainActivity.regularInstalledPackages.any {
                                            item.activityInfo.packageName.contains(it)
                                        }

                                    // Packages whose name is exactly 11 characters long, and
                                    // packages containing any entry of regularInstalledPackages,
                                    // are skipped. Every other package overwrites the background
                                    // in turn, so the last match in installedAppsInfo order is the
                                    // icon that stays.
                                    if (backgroundPackageName != 11 && notRegularAppName)
                                        background.setImageDrawable(item.activityInfo.loadIcon(requireContext().packageManager))
                                }
                            }
                        }catch (e:Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Hide the play icon while loading, show it again afterwards unless hidden
                override fun onLoadingChanged(isLoading: Boolean) {
                    uiThread {
                        if (isLoading) {
                            background.hidePlayIcon()
                        }else {
                            // The play icon comes back only when centerGfx exists and its
                            // backgroundPlay is not "hidden".
                            if (!(centerGfx == null || centerGfx?.backgroundPlay == "hidden")) {
                                background.showPlayIcon()
                            }
                        }
                    }
                }

            } as Player.EventListener)


            // Prepare the player with the source.
            player.prepare(videoSource)
            player.playWhenReady = true

            // REPEAT_MODE_ALL loops the clip, so the background video never stops by itself.
            player.repeatMode = Player.REPEAT_MODE_ALL
        }
    }


}
