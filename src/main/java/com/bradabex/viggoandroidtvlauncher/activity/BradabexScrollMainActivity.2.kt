package com.bradabex.viggoandroidtvlauncher.activity

import android.app.AlertDialog
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseActivity
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel
import java.io.File
import java.util.ArrayList

class BradabexScrollMainActivity : BaseActivity<MyViewModel>() {

    private var displayNews = false

    var app: TViiiiApplication? = null
    var bradabexDialog: BradabexDialog? = null
    var popupParental: BradabexParentalControlPopupView? = null

    private lateinit var bandwidthMeter: BandwidthMeter
    private lateinit var trackSelector: DefaultTrackSelector
    private lateinit var videoTrackSelectionFactory: TrackSelection.Factory
    private var flipping = false
    private var multipler = 0
    private var history: MutableList<Int> = ArrayList()

    companion object {
        var TAG: String = this::class.java.simpleName
        var isRelesed = false

        fun setIsRelesed(b: Boolean) {
            isRelesed = b
        }

        fun removeTileFromMenuItem() {
        }
    }


    private var isBackground = false


    var netflixReminderAlertDialog: AlertDialog? = null


    // Updates the screen background to match the tile in the center of the circular list
    private val beckgroundChangerRunnable: Runnable = object : Runnable {

        override fun run() {
            Log.d(TAG, "BackgroundChanger running")
            var backgroundImagePath: String? = null
            val context = this@BradabexScrollMainActivity
            val layoutManager =
                (findViewById<RecyclerView>(R.id.circle_recicler_view)
                    .layoutManager as CustomLayoutManager)
            val centerView: View? = layoutManager.centerView
            var itemTxt: TextView? = null
            val viewHolder =
                if (centerView != null) {
                    findViewById<RecyclerView>(R.id.circle_recicler_view)
                        .getChildViewHolder(centerView)
                } else {
                    null
                }
            // Each holder type keeps its label in a different view. Any other holder type means no
            // label and the template background is used.
            when (viewHolder) {
                is SampleAdapter.ViewHolderIcon -> {
                    itemTxt = centerView!!.findViewById(R.id.item_text)
                }
                is SampleAdapter.ViewHolderImage -> {
                    itemTxt = centerView!!.findViewById(R.id.item_with_image_tv)
                }
                else -> {
                    itemTxt = null
                }
            }
            val gfx = DataManager.config.value?.template?.body
            Log.d(TAG, "BackgroundChanger itemTxt = ${itemTxt?.text} ")
            if (itemTxt != null) {
                // The tag must be an Int set on the label. A missing or non-Int tag throws here,
                // outside any try, and the exception leaves run().
                val mID = itemTxt.tag as Int
                val currentTile = DataManager.config.value?.tiles?.get(mID)

                // Video tiles take the clip path from the action parameter, not from imagePath.
                if (isActionTipePlayVideo(currentTile)) {
                    backgroundIsVideo()
                    Log.d(TAG, "gfx?.backgroundImagePath video = ${ currentTile?.action?.actionParam?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)?.let { getUriFromFile(it) }}")
                    val uri = currentTile?.action?.actionParam?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)?.let { getUriFromFile(it) }
                    playExoplayer(uri, findViewById<PlayerView>(R.id.player_view))

                    isBackground = false
                } else {
                    Log.d(TAG, "BackgroundChanger displayType == ${currentTile?.displayType}")
                    if (currentTile?.displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT) {
                        Log.d(TAG,
                            "BackgroundChanger displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT"
                        )
                        iconWithTextBackgroundChanger(gfx).run()
                    } else {
                        Log.d(TAG,
                            "BackgroundChanger displayType == NONONO BradabexTileView.DisplayType.ICON_WITH_TEXT"
                        )
                        // External-app tiles whose localized image path is empty show the launcher
                        // icon of the package named in the action parameter.
                        if (currentTile?.action?.actionType == Action.ActionType.START_EXTERNAL_APP && currentTile.imagePath.getLocalizedText(context) == "") {
                            isBackground = false
                            backgroundIsImage()
                            try {
                                val drawable = currentTile.action?.actionParam?.getLocalizedText(context)?.let {
                                    // getApplicationIcon throws when the package is not installed.
                                    // That is caught below and falls through to the imagePath
                                    // lookup.
                                    context.packageManager?.getApplicationIcon(
                                        it
                                    )
                                }
                                if (drawable != null) {
                                    loadImageIntoBackground(drawable)
                                }
                                // Once the icon lookup succeeds, this returns from run() even when
                                // no drawable was loaded, so the imagePath handling is skipped.
                                return
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        try {
                            // The token is replaced together with both slashes, so the base dir
                            // string has to supply its own separators.
                            val s = currentTile?.imagePath?.getLocalizedText(context)
                                ?.replace(
                                    "/%basedir%/",
                                    Preferences.getKeyBaseDir(context).toString(), false
                                )
                            // A null path makes File(s) throw, and the outer catch falls back to
                            // the template background.
                            val file = File(s)

                            // The image path is tried three ways in turn: a file on disk, then an
                            // integer resource id, then a path under the app assets.
                            if (file.exists()) {
                                Log.d(TAG, "currentTile.imagePath = ${currentTile?.imagePath?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)}")
                                isBackground = false
                                backgroundIsImage()
                                backgroundImagePath = currentTile?.imagePath?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)
                                val uri: Uri = Uri.fromFile(File(backgroundImagePath))
                                loadImageIntoBackground(uri)
                            } else {
                                try {
                                    Log.d(TAG, "currentTile.imagePath = ${currentTile?.imagePath?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)}")
                                    isBackground = false
                                    backgroundIsImage()
                                    backgroundImagePath = currentTile?.imagePath?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)
                                    // A path that is not a number throws NumberFormatException,
                                    // which sends it to the asset lookup.
                                    loadImageIntoBackground(Integer.parseInt(backgroundImagePath))
                                } catch (e: NumberFormatException) {
                                    Log.d(TAG, "currentTile.imagePath = file:///android_asset/${currentTile?.imagePath?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)}")
                                    isBackground = false
                                    backgroundIsImage()
                                    backgroundImagePath = currentTile?.imagePath?.getLocalizedText(context)?.replace("/%basedir%/", Preferences.getKeyBaseDir(context).toString(), false)
                                    val ssvg = "file:///android_asset/" + backgroundImagePath
                                    val uri: Uri = Uri.parse(ssvg)
                                    loadImageIntoBackground(uri)
                                }
                            }
                        } catch (e: Exception) {
                            // Any other failure while resolving the image shows the template
                            // background instead of leaving the previous one.
                            iconWithTextBackgroundChanger(gfx).run()
                        }
                    }
                }
            } else {
                // With no view snapped to the center, the template background is used.
                iconWithTextBackgroundChanger(gfx).run()
            }
        }
    }
    val linearSnapHelper = LinearSnapHelper()
    private var handler: Handler? = null


}
