/*
 * Holds a map from string keys to MultilangString values for channels.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV

import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString

import java.util.HashMap

data class ChannelsTranslation(
    val channels: HashMap<String, MultilangString>
)
