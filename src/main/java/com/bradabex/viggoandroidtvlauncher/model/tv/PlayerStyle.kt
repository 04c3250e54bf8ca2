/*
 * Groups the Int style values for the player's header and its footer.
 */
package com.bradabex.viggoandroidtvlauncher.model.tv

data class PlayerStyle(
    val headerStyle: Int,
    val footerStyle: Int
)
