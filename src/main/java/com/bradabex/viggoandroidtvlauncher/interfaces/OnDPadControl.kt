/*
 * Callbacks for the four D-pad directions; OnKeyEvent passes each one's nullable Boolean back
 * unchanged.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces

import android.view.KeyEvent

interface OnDPadControl {

    fun onLeftPress(event: KeyEvent?): Boolean?

    fun onRightPress(event: KeyEvent?): Boolean?

    fun onUpPress(event: KeyEvent?): Boolean?

    fun onDownPress(event: KeyEvent?): Boolean?
}
