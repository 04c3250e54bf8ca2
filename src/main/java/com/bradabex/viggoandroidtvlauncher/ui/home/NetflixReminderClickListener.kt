/*
 * Dialog button handler that stops the Netflix reminder by dismissing the dialog and cancelling
 * the application's alarmIntent.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.content.Context
import android.content.DialogInterface

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences

internal class NetflixReminderClickListener(private val context: Context?) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        TViiiiApplication.INSTANCE().alarmIntent.cancel()
        // With a null context the alarm is still cancelled, but the reminder preference is not set
        // to false.
        if (context != null) {
            Preferences.setIsNeedNetflixReminder(context, false)
        }
    }
}
