/*
 * One channel entry pairing Editorial and Technical data with locale and string fields.
 */
package com.bradabex.viggoandroidtvlauncher.model.hotOpenTV

data class ChannelListItem(
    val deviceType: List<Any>,
    val e: String,
    val editorial: Editorial,
    val locale: String,
    val p: String,
    val t: String,
    val technical: Technical
)
