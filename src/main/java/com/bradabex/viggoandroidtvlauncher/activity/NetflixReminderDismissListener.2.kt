package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Context
import android.content.DialogInterface

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences

class NetflixReminderDismissListener(private val context: Context?) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        // The alarm is cancelled even when context is null; only the preference write needs
        // context.
        TViiiiApplication.INSTANCE().alarmIntent.cancel()
        context?.let {
            Preferences.setIsNeedNetflixReminder(context, false)
        }
    }
}
