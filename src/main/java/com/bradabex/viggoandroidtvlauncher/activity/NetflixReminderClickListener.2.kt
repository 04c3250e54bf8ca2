package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Context
import android.content.DialogInterface

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences

internal class NetflixReminderClickListener(private val context: Context?) : DialogInterface.OnClickListener {

    override fun onClick(dialogRem: DialogInterface, id: Int) {
        dialogRem.dismiss()
        // Cancelling the alarm and clearing the preference both stop the reminder; without a
        // context only the alarm is cancelled.
        TViiiiApplication.INSTANCE().alarmIntent.cancel()
        context?.let {
            Preferences.setIsNeedNetflixReminder(it, false)
        }
    }
}
