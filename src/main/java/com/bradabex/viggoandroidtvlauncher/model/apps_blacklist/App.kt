package com.bradabex.viggoandroidtvlauncher.model.apps_blacklist

/**
 * One App entry of blacklist.xml.
 */
class App {
    var name: String? = null
    var packageName: String? = null
}
