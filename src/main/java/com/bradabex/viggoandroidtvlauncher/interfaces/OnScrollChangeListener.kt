/*
 * A single callback signalling that a scroll position changed, without saying where it moved to.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces

interface OnScrollChangeListener {
    fun onScrollChanged()
}
