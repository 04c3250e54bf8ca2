/*
 * Builds a vertical block of white text lines describing the device: a bold heading, then the IP
 * address, the stored Wi-Fi MAC, the device model, the build display string and this launcher's
 * installed version, one TextView each in that order. Every value is read once in the constructor,
 * so the view shows a snapshot and never refreshes.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.bradabex.viggoandroidtvlauncher.legacy.application.AndroidApplication
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils

import org.jetbrains.anko.textColor

class BradabexSystemInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        val ip = NetUtils.getIPAddress(true)

        orientation = LinearLayout.VERTICAL
        gravity = Gravity.NO_GRAVITY

        addView(TextView(context).apply {
                textColor = Color.WHITE
                text = "bradabex system information :"
                textSize = 20f
                setTypeface(null, Typeface.BOLD)
            })

        addView(TextView(context).apply {
                textColor = Color.WHITE
                // An empty result from getIPAddress is shown as "unknown" rather than as a blank
                // value.
                text = "IP : ${if (ip.isNotEmpty()) ip else "unknown"}"
            })
        addView(TextView(context).apply {
                textColor = Color.WHITE
                text = "MAC : ${Preferences.getKeyWifiMac(this.context)}"
            })
        addView(TextView(context).apply {
                textColor = Color.WHITE
                text = "STB : ${Build.MODEL}"
            })
        addView(TextView(context).apply {
                textColor = Color.WHITE
                text = "Build Number : ${Build.DISPLAY}"
            })

        val packageName = "com.bradabex.viggoandroidtvlauncher"
        val versionName = AndroidApplication.getInstalledApplicationVersion(context, packageName)
        // Version (spaces removed) padded to 40 columns, followed by the app name
        val appVersionName = String.format("%2\$-40s%s", "BradabexAndroidTVLauncher", versionName.replace(" ", ""))
        addView(TextView(context).apply {
                textColor = Color.WHITE
                text = appVersionName
            })
    }

}
