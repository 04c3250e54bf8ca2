/*
 * Handles a broadcast by deleting the cached EPG JSON file under the external base directory. It
 * then replaces the application's EPG manager with a new one built from the current channel list's
 * EPG ids. Any exception in either step is printed and swallowed, so the receiver always returns
 * normally.
 */
package com.bradabex.viggoandroidtvlauncher.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication
import com.bradabex.viggoandroidtvlauncher.manager.ChannelManager
import com.bradabex.viggoandroidtvlauncher.manager.EPGManager
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences

import java.io.File

class EpgCleanerReceiver : BroadcastReceiver() {

    /**
     * Appended to the base directory from Preferences, so the file sits at base plus
     * /int_bradabex/xmls/epg.json.
     */
    private val epgPath = "/int_bradabex/xmls/epg.json"

    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val epgFile = File(context?.let { Preferences.getKeyExtBaseDir(it) } + epgPath)
            if (epgFile.exists())
                epgFile.delete()

            // The manager is replaced only when an application context is available; otherwise
            // only the file deletion happens.
            context?.applicationContext?.let { appContext ->
                val application = TViiiiApplication.INSTANCE()
                // no channel list leaves the application without an EPG manager
                val manager = ChannelManager.m3uList.value?.map { it.getmEpgId() }?.toMutableList()?.let { EPGManager(appContext, it) }
                application.ePGManager = manager
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
