/*
 * Holds one service record, pairing nested Editorial and Technical parts with device types, locale
 * and provider strings.
 */
package com.bradabex.viggoandroidtvlauncher.model.nagra_epg

data class Service(
    val deviceType: List<String>,
    val e: String,
    val editorial: Editorial,
    val locale: String,
    val provider: String,
    val t: String,
    val technical: Technical
)
