/*
 * Applies a newly received configuration to the main scroll screen. For a non-null config it
 * builds the screens and schedules the bundled screen selection 500 ms later. It fills the menu
 * with screen 0's tiles and picks the tile at scroll index 0 as the background. It then loads the
 * operational-unit icon, writes the room label, and applies the menu background opacity and
 * gradient. A null config is ignored, and each view is looked up on the activity by id when the
 * config arrives.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.util.forEach
import androidx.lifecycle.Observer

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.legacy.StringUtilities
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.GraphicsParams
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.ui.DrawableGradient
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils

internal class OnCreateConfigObserver(private val activity: BradabexScrollMainActivity) : Observer<Config> {
    override fun onChanged(config: Config?) {
        if (config != null) {
            // Screens are initialised first because the logging and menu steps below read
            // ScreensManager.screens.
            ScreensManager.initScreens(config, activity)

            val handler = activity.handler
            // The screen named in the activity's bundle is set 500 ms later on the activity handler.
            // If the handler is null, nothing is scheduled.
            handler?.postDelayed(BradabexScrollMainActivityOnCreate1SpecialInlinedLetLambda1(activity, config), 500)

            // Logs each key of the screens SparseArray with its value.
            ScreensManager.screens.forEach { key, value ->
                Log.d("ScreensManager", key.toString() + ", " + value)
            }

            // try to show menu screen contents at startup
            val filteredTiles = ScreensManager.screens.get(0)


            // SparseArray.get returns null when key 0 is absent, so in that case neither the
            // background nor the menu is touched.
            if (filteredTiles != null) {
                // Picks the tile whose id equals the tileId of the first screen's location at
                // scrollIndex 0. For example, a location with scrollIndex 0 and tileId 7 selects
                // tile 7 as the initial background.
                val relTiles = filteredTiles.firstOrNull { it?.id == config.screens[0]?.locations?.find { it.scrollIndex == 0 }?.tileId }
                relTiles?.let { activity.setInitialBackground(it) }
                // The menu list is filled even when no initial background tile was found.
                activity.updateMenuList(false, filteredTiles, 0)
            }


            // The icon is loaded only when icons, operationalUnit and iconPath are all present;
            // otherwise relback is not touched here.
            if (config.icons != null && config.icons.operationalUnit != null && config.icons.operationalUnit.iconPath != null) {

                val thumbnail = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()

                // Glide loads the localized icon path at 25x25 px with a cross-fade, and falls
                // back to the viggologo drawable if loading fails.
                Glide.with(activity)
                        .load(config.icons.operationalUnit.iconPath.getLocalizedText(activity))
                        .apply(RequestOptions()
                                .override(25, 25)
                                .error(R.drawable.viggologo))
                        .transition(DrawableTransitionOptions.withCrossFade(thumbnail))
                        .into(activity.findViewById<View>(R.id.relback) as ImageView)
            }

            // The room identifier comes from preferences and is also shown as the room name unless
            // demo mode applies.
            val connectedBradabexName = Preferences.getKeyRid(activity)
            // Demo mode applies when the stored RID contains "bradabex" followed by the Wi-Fi MAC
            // without colons. For example, MAC aa:bb:cc:dd:ee:ff gives "viggoaabbccddeeff".
            val isDemoMode = connectedBradabexName?.contains("bradabex" + Preferences.getKeyWifiMac(activity)?.replace(":", ""));
            // isDemoMode is null when no RID is stored, and null counts as not demo. The room name
            // is then null too, and string concatenation renders it as "null".
            val bradabexRoomName = if (isDemoMode == true) "Demo Room" else Preferences.getKeyRid(activity)

            // label is null when translations is missing or its operationalUnitName is null.
            val label = if (config.translations == null) null else config.translations.operationalUnitName

            // Without a label the text uses the "RM" prefix, so a RID of 204 gives "RM   204".
            if (label == null) {
                Log.d(BradabexScrollMainActivity.TAG, "label == null");
                val String = "RM   " + bradabexRoomName
                val rmtx = activity.findViewById<TextView>(R.id.txtroom)
                rmtx.text = String
            } else {
                Log.d(BradabexScrollMainActivity.TAG, "label != null");
                val labelValue = label.getLocalizedText(activity)
                // A non-empty localized label replaces the prefix, so "Suite" and 204 give "Suite
                // 204". An empty label falls back to "RM".
                if (!StringUtilities.isNullOrEmpty(labelValue)){
                    Log.d(BradabexScrollMainActivity.TAG, "StringUtilities.isNullOrEmpty(labelValue) == false");
                    val String = labelValue + "   " + bradabexRoomName
                    val rmtx = activity.findViewById<TextView>(R.id.txtroom)
                    rmtx.text = String
                }else{
                    Log.d(BradabexScrollMainActivity.TAG, "StringUtilities.isNullOrEmpty(labelValue) == true");
                    val String = "RM   " + bradabexRoomName
                    val rmtx = activity.findViewById<TextView>(R.id.txtroom)
                    rmtx.text = String
                }
            }


            // The menu background is styled only when the styles map holds this exact key, spelled
            // as written.
            val tileStyle: GraphicsParams? = config.styles["ScrollMenuBackgoundStyle"]

            if (tileStyle != null) {
                Log.d(BradabexScrollMainActivity.TAG, "blaccolor tileStyle.getOpacity()=" + tileStyle.opacity)
                Log.d(BradabexScrollMainActivity.TAG, "blaccolor tileStyle.getOpacity()/255=" + (tileStyle.opacity / 255).toFloat())
                // Opacity is on a 0–255 scale, so 128 gives about 0.502.
                val f = tileStyle.opacity / 255.0f
                Log.d(BradabexScrollMainActivity.TAG, "blaccolor f=" + f)
                // A zero-length AlphaAnimation with fillAfter keeps the layout drawn at alpha f
                // after the animation ends, without setting the view's alpha property.
                val anim = AlphaAnimation(f, f)
                anim.duration = 0
                anim.fillAfter = true
                activity.findViewById<RelativeLayout>(R.id.blaccolor).startAnimation(anim)
                Log.d(BradabexScrollMainActivity.TAG, "Colorst=" + tileStyle.startBackgroundColor)
                Log.d(BradabexScrollMainActivity.TAG, "Coloren=" + tileStyle.endBackgroudColor)
                // Both colours pass through ViewUtils.checkColor before Color.parseColor, which
                // throws IllegalArgumentException for a string it cannot parse. The gradient runs
                // from the start colour to the end colour along the style's orientation.
                ViewUtils.setBackgroundDrawable(activity.findViewById<RelativeLayout>(R.id.relGrad), DrawableGradient(tileStyle.orientation, intArrayOf(Color.parseColor(ViewUtils.checkColor(tileStyle.startBackgroundColor)), Color.parseColor(ViewUtils.checkColor(tileStyle.endBackgroudColor))), 0xFF, 0))
            }

        }
    }


}
