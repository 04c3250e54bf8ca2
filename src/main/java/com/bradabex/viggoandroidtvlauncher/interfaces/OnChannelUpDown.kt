/*
 * Callbacks for the channel up and channel down keys, each given a key event that may be null.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces

import android.view.KeyEvent

interface OnChannelUpDown {

    fun onChannelUpPress(event: KeyEvent?): Boolean?
    fun onChannelDownPress(event: KeyEvent?): Boolean?

}
