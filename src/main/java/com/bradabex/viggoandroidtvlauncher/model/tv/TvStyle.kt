/*
 * Groups the Int values that style the TV screen, including the nested player and EPG color
 * settings.
 */
package com.bradabex.viggoandroidtvlauncher.model.tv

data class TvStyle(
    val background: Int,
    val channelBackground: Int,
    val selectedChannelBackground: Int,
    val focusedChannelBackground: Int,
    val playerStyle: PlayerStyle,
    val epgBtnBackground: Int,
    val epgColor: EpgColor
)
