package com.bradabex.viggoandroidtvlauncher.`object`

/**
 * An installed app as listed by FileSystemUtilites.getInstalledApps: its label and package name.
 */
data class AppModel(val label: String, val packageName: String)
