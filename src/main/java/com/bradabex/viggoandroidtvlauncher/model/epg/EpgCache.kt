/*
 * Keeps EPG lists in a mutable map with string keys, starting empty.
 */
package com.bradabex.viggoandroidtvlauncher.model.epg

data class EpgCache(
    val allEPG: MutableMap<String, EpgList> = mutableMapOf()
)
