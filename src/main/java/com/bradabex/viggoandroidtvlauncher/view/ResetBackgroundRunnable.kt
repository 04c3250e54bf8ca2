/*
 * Restores the background of the view at parent.currentLocation in parent.list, using
 * parent.olbBackGround when it is set and otherwise clearing the background resource. Afterwards
 * it sets currentLocation to -1, so running it again skips the restore.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.view.View
import com.bradabex.viggoandroidtvlauncher.utilities.ViewUtils

internal class ResetBackgroundRunnable(private val parent: BradabexParentalControlPopupView) : Runnable {
    override fun run() {
        if (parent.currentLocation >= 0) {
            if (parent.olbBackGround != null)
                ViewUtils.setBackgroundDrawable(parent.list.get(parent.currentLocation) as View, parent.olbBackGround)
            else if (parent.currentLocation != -1) {
                try {
                    (parent.list.get(parent.currentLocation) as View).setBackgroundResource(0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        parent.currentLocation = -1
    }
}
