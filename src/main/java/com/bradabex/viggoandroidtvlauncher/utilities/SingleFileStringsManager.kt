package com.bradabex.viggoandroidtvlauncher.utilities

import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString

/**
 * The content of strings.json as written back after a translation: the string table and when it
 * was written (epoch milliseconds as text).
 */
class SingleFileStringsManager {
    var lastUpdate: String? = null
    var strings: HashMap<String, MultilangString>? = null
}
