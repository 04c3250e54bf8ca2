/*
 * Immutable record of a CDN name, link and live socket address.
 */
package com.bradabex.viggoandroidtvlauncher.model.channel13

data class Channel13ConfigItem(
    val CdnName: String,
    val Link: String,
    val SocketLiveAddress: String
)
