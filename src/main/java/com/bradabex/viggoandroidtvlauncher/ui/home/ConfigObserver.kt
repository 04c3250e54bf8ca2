/*
 * Rebuilds the home screen from each non-null Config. It passes the config to
 * ScreensManager.initScreens, reads back the tiles stored under 0 to set the initial background
 * and the menu, loads the operational unit icon, writes the room label and applies the scroll menu
 * background style. All view work goes through parent.fragment, whose requireContext and
 * requireView throw when the fragment is detached or has no view. A null config is ignored.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.graphics.Color
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.ui.DrawableGradient
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils

import java.util.ConcurrentModificationException

/**
 * Keeps no state of its own and uses the ProceedObserver only to reach its fragment and handler.
 */
internal class ConfigObserver(
    private val parent: ProceedObserver,
) : Observer<Config> {

    override fun onChanged(config: Config?) {
        if (config != null) {
            com.bradabex.viggoandroidtvlauncher.manager.ScreensManager.initScreens(
                config,
                parent.fragment.requireContext())
            // Runs andSetScreenIDFromBundle 500 ms later on the fragment's handler, and skips it
            // without notice when the handler is null.
            parent.fragment.handler?.postDelayed({ parent.fragment.andSetScreenIDFromBundle() },
                500)
            val screens = com.bradabex.viggoandroidtvlauncher.manager.ScreensManager.screens
            // Size is read once, before the loop, so the check inside the loop can see the screens
            // change while each key and value pair is logged by index.
            val size: Int = screens.size()
            for (i in 0 until size) {
                // Fail fast if the screens change while they are being logged
                if (size != screens.size()) {
                    throw ConcurrentModificationException()
                }
                android.util.Log.d("ScreensManager",
                    screens.keyAt(i).toString() + ", " + screens.valueAt(i))
            }
            // The tiles stored under 0 in ScreensManager.screens; when there are none, the
            // background and the menu are left as they were.
            val list: List<com.bradabex.viggoandroidtvlauncher.`object`.Tile?>? =
                com.bradabex.viggoandroidtvlauncher.manager.ScreensManager.screens.get(0)
            if (list != null) {
                // Takes the tile id of the first location on the first config screen with
                // scrollIndex 0, kept only if list holds a tile with that id; e.g. locations with
                // scrollIndex 2 and 0 holding tile ids 7 and 4 give 4 when list has tile 4, else
                // null.
                val initialScrollId1: Int? = list.firstOrNull { it?.id == config.screens[0]?.locations?.firstOrNull { it.scrollIndex == 0 }?.tileId }?.id
                val rootTile: com.bradabex.viggoandroidtvlauncher.`object`.Tile? = list.firstOrNull {
                    it?.id == initialScrollId1
                }
                if (rootTile != null) {
                    parent.fragment.setInitialBackground(rootTile)
                }
                // The menu is filled from the same list with position 0 and false, whether or not
                // a root tile was found.
                parent.fragment.updateMenuList(false, list, 0)
            }
            // Only when an operational unit icon path exists, its localized value is loaded into
            // relback at 25 by 25 pixels with a cross-fade, and the error drawable is shown if
            // loading fails.
            config.icons?.let { icons ->
                icons.operationalUnit?.iconPath?.let { localizedImage ->
                    val factory: DrawableCrossFadeFactory =
                        DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)
                            .build()
                    Glide.with(parent.fragment.requireContext())
                        .load(localizedImage.getLocalizedText(parent.fragment.requireContext()))
                        .apply(RequestOptions().override(25, 25)
                            .error(R.drawable.viggologo))
                        .transition(DrawableTransitionOptions.withCrossFade(factory))
                        .into(parent.fragment.requireView().findViewById<ImageView>(R.id.relback))

                }
            }
            // A null rid makes isDemoMode null, and null counts as not demo in the check below.
            val rid: String? =
                com.bradabex.viggoandroidtvlauncher.preferences.Preferences.getKeyRid(parent.fragment.requireContext())
            // Demo mode when the stored rid contains "bradabex" followed by the Wi-Fi MAC without
            // colons, e.g. MAC aa:bb:cc gives "viggoaabbcc".
            val isDemoMode: Boolean? =
                rid?.contains("bradabex" + com.bradabex.viggoandroidtvlauncher.preferences.Preferences.getKeyWifiMac(
                    parent.fragment.requireContext()
                )?.replace(":", ""))
            // Outside demo mode the rid is read again, so a null rid shows up as the text null in
            // the label.
            val operationalUnitName: String? = if (isDemoMode == true) {
                "Demo Room"
            } else {
                com.bradabex.viggoandroidtvlauncher.preferences.Preferences.getKeyRid(parent.fragment.requireContext())
            }
            // The room label is the translated operational unit name for the current locale when
            // it is present and non-empty, else RM, joined to the unit name by three spaces; e.g.
            // Room and 101 give Room   101.
            val labelValue: com.bradabex.viggoandroidtvlauncher.`object`.MultilangString? = config.translations?.operationalUnitName
            if (labelValue == null) {
                android.util.Log.d(HomeFragment.TAG, "label == null")
                parent.fragment.requireView().findViewById<TextView>(R.id.txtroom)
                    .text = "RM" + "   " + operationalUnitName
            } else {
                android.util.Log.d(HomeFragment.TAG, "label != null")
                val labelValue1: String? = labelValue.getLocalizedText(parent.fragment.requireContext())
                if (!com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities.isNullOrEmpty(
                        labelValue1)) {
                    android.util.Log.d(HomeFragment.TAG, "StringUtilities.isNullOrEmpty(labelValue) == false")
                    parent.fragment.requireView().findViewById<TextView>(R.id.txtroom)
                        .text = labelValue1 + "   " + operationalUnitName
                } else {
                    android.util.Log.d(HomeFragment.TAG, "StringUtilities.isNullOrEmpty(labelValue) == true")
                    parent.fragment.requireView().findViewById<TextView>(R.id.txtroom)
                        .text = "RM" + "   " + operationalUnitName
                }
            }
            // Applies the ScrollMenuBackgoundStyle entry, if there is one: its opacity sets the
            // alpha of blaccolor and its two colours form the gradient on relGrad.
            config.styles?.let { styles ->
                styles["ScrollMenuBackgoundStyle"]?.let { tileStyle ->
                    android.util.Log.d(HomeFragment.TAG,
                        "blaccolor tileStyle.getOpacity()=" + tileStyle.opacity)
                    android.util.Log.d(HomeFragment.TAG,
                        "blaccolor tileStyle.getOpacity()/255=" + (tileStyle.opacity / 255).toFloat())
                    // Opacity is on a 0 to 255 scale; e.g. 128 gives about 0.502.
                    val value: Float = tileStyle.opacity / 255.0f
                    android.util.Log.d(HomeFragment.TAG, "blaccolor f=$value")
                    // Equal start and end alpha, zero duration and fillAfter together hold
                    // blaccolor at a fixed alpha after the animation ends.
                    val fadeOut1: AlphaAnimation =
                        AlphaAnimation(value, value)
                    fadeOut1.duration = 0
                    fadeOut1.fillAfter = true
                    parent.fragment.requireView().findViewById<RelativeLayout>(R.id.blaccolor)
                        .startAnimation(fadeOut1)
                    android.util.Log.d(HomeFragment.TAG, "Colorst=" + tileStyle.startBackgroundColor)
                    android.util.Log.d(HomeFragment.TAG, "Coloren=" + tileStyle.endBackgroudColor)
                    // Each colour passes through ViewUtils.checkColor before Color.parseColor,
                    // which throws IllegalArgumentException on a string it cannot parse; the
                    // gradient also gets the style's orientation and the values 255 and 0.
                    ViewUtils.setBackgroundDrawable(
                        parent.fragment.requireView().findViewById<RelativeLayout>(R.id.relGrad),
                        DrawableGradient(
                            tileStyle.orientation,
                            intArrayOf(
                                Color.parseColor(ViewUtils.checkColor(tileStyle.startBackgroundColor)),
                                Color.parseColor(ViewUtils.checkColor(tileStyle.endBackgroudColor))),
                            255,
                            0))
                }
            }
        }
    }

}
