package com.bradabex.viggoandroidtvlauncher.ui.home

import android.app.AlertDialog
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.base.BaseFragment
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.Action
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexTileView
import com.bradabex.viggoandroidtvlauncher.view_model.MainViewModel
import java.io.File

class HomeFragment : BaseFragment<MainViewModel>() {

    companion object {
        var TAG: String = "HomeFragment"

        /**
         * This is the URI prefix for files bundled in the APK's assets folder.
         */
        private const val IMAGE_FOLDER_SPECIFIER = "file:///android_asset/"

        var isRelesed = false

        fun setIsRelesed(isRelesed: Boolean) {
            this.isRelesed = isRelesed
        }

        fun removeTileFromMenuItem() {
        }
    }

    private var history: MutableList<Int> = arrayListOf()

    /**
     * Picks the home background from the tile centred in the circle list. Checks run in order:
     * video clip, icon-with-text template, external app icon, then the tile image path.
     */
    private val beckgroundChangerRunnable = Runnable {
        Log.d(TAG, "BackgroundChanger running")
        var itemTxt: TextView? = null
        try {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
            val layoutManager = recyclerView.layoutManager as CustomLayoutManager
            val view = layoutManager.centerView
            // A holder exists only when the centre view is non-null, so the view!! calls below
            // cannot hit a null view.
            val curretnHolder  = if (view == null) null else requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildViewHolder(view)
            itemTxt = if (curretnHolder is SampleAdapter.ViewHolderIcon) {
                view!!.findViewById<TextView>(R.id.item_text)
            } else {
                if (curretnHolder is SampleAdapter.ViewHolderImage) {
                    view!!.findViewById<TextView>(R.id.item_with_image_tv)
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val currentConfig = DataManager.config.value

        val gfx = currentConfig?.template?.body

        Log.d(TAG, "BackgroundChanger itemTxt = " + itemTxt?.text + " ")
        if (itemTxt != null) {
            // The item text tag holds the tile's index into the config tiles list.
            val position: Int = itemTxt.tag as Int
            val currentTile = DataManager.config.value?.tiles?.get(position)
            if (isActionTipePlayVideo(currentTile)) {
                playBackgroundVideoClip(currentTile!!)
            } else {
                Log.d(TAG , "BackgroundChanger displayType == " + currentTile?.displayType)
                if (currentTile?.displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT) {
                        Log.d(TAG, "BackgroundChanger displayType == BradabexTileView.DisplayType.ICON_WITH_TEXT")
                        iconWithTextBackgroundChanger(gfx).run()
                    } else {
                        Log.d(TAG, "BackgroundChanger displayType == NONONO BradabexTileView.DisplayType.ICON_WITH_TEXT")
                    val actionType = currentTile?.action?.actionType
                    // An external app without its own image shows the app icon as background
                    if (actionType == Action.ActionType.START_EXTERNAL_APP && currentTile!!.imagePath.getLocalizedText(requireContext()) == "") {
                        // The background is switched to image mode before each image load below.
                        isBackground = false
                        backgroundIsImage()
                        try {
                            val packageName = currentTile.action?.actionParam?.getLocalizedText(requireContext())
                            if (packageName != null) {
                                val packageManager = requireContext().packageManager
                                if (packageManager != null) {
                                    val icon = packageManager.getApplicationIcon(packageName)
                                    if (icon != null) {
                                        loadImageIntoBackground(icon)
                                    }
                                }
                            }
                            // Returns only when no exception was thrown. If getApplicationIcon
                            // throws because the package is not installed, the catch lets the code
                            // continue to the tile image path.
                            return@Runnable
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                    try {
                        // "/%basedir%/" is replaced together with both slashes, so the base dir
                        // must end with a separator. For example, "/%basedir%/img/a.png" with base
                        // dir "/data/x/" becomes "/data/x/img/a.png".
                        val imagePath = currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())
                        // A null path throws on !! here and is handled by the outer catch, which
                        // falls back to the template background.
                        if (File(imagePath!!).exists()) {
                            Log.d(TAG, "currentTile.imagePath = " + (currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())))
                            isBackground = false
                            backgroundIsImage()
                            loadImageIntoBackground(Uri.fromFile(File((currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString()))!!)))
                        } else {
                            // Not a local file: try it as a resource id, otherwise as an asset path
                            try {
                                Log.d(TAG, "currentTile.imagePath = " + (currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())))
                                isBackground = false
                                backgroundIsImage()
                                // A purely numeric path is taken as a resource id. Any other text
                                // throws NumberFormatException and is tried as an asset.
                                loadImageIntoBackground((currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())?.toInt())!!)
                            } catch (e: NumberFormatException) {
                                Log.d(TAG, "currentTile.imagePath = $IMAGE_FOLDER_SPECIFIER" + (currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString())))
                                isBackground = false
                                backgroundIsImage()
                                loadImageIntoBackground(Uri.parse(IMAGE_FOLDER_SPECIFIER + (currentTile?.imagePath?.getLocalizedText(requireContext())?.replace("/%basedir%/", Preferences.getKeyBaseDir(requireContext()).toString()))))
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // Any other failure while resolving the image falls back to the template
                        // graphics.
                        iconWithTextBackgroundChanger(gfx).run()
                    }
                }

            }
        } else {
            try {
                // No centred tile text means there is no tile to match, so the template background
                // is shown.
                iconWithTextBackgroundChanger(gfx).run()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    var app: TViiiiApplication? = null

    private var isBackground = false

    private var handler: Handler? = null
    private var flipping = false


    private lateinit var bandwidthMeter: BandwidthMeter
    private lateinit var videoTrackSelectionFactory: TrackSelection.Factory
    private lateinit var trackSelector: DefaultTrackSelector


    private var displayNews = false
    var netflixReminderAlertDialog: AlertDialog? = null
    private var accessibilityDialog: AlertDialog? = null
    var popupParental: BradabexParentalControlPopupView? = null

    private var multipler = 0
    var bradabexDialog: BradabexDialog? = null


}
