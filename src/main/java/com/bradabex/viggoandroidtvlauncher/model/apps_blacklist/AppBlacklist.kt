/*
 * Holds a mutable list of App entries, empty by default.
 */
package com.bradabex.viggoandroidtvlauncher.model.apps_blacklist

class AppBlacklist {
    var app: MutableList<App> = mutableListOf()
}
