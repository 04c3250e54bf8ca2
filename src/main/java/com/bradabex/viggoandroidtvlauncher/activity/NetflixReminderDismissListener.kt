/*
 * Handles a click on the reminder dialog. It closes the dialog, cancels the application's
 * alarmIntent and, when a context was given, records that the reminder is no longer needed.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Context
import android.content.DialogInterface
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences

class NetflixReminderDismissListener(private val context: Context?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        TViiiiApplication.INSTANCE().alarmIntent.cancel()
        // With a null context the alarm is still cancelled, but the stored preference stays as it
        // was.
        if (context != null) {
            Preferences.setIsNeedNetflixReminder(context, false)
        }
    }

}
