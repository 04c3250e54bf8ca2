/*
 * A single callback that receives the new position index after a snap changes it.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces

interface OnSnapPositionChangeListener {
    fun onSnapPositionChange(position: Int)
}
