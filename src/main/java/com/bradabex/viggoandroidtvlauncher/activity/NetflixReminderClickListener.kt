/*
 * Dialog button handler that turns the Netflix reminder off. It dismisses the dialog, cancels the
 * application's alarmIntent and stores the opt-out in preferences.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Context
import android.content.DialogInterface
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences

class NetflixReminderClickListener(private val context: Context?) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        TViiiiApplication.INSTANCE().alarmIntent.cancel()
        // With a null context the alarm is still cancelled, but the stored preference stays as it
        // was.
        if (context != null) {
            Preferences.setIsNeedNetflixReminder(context, false)
        }
    }
}
