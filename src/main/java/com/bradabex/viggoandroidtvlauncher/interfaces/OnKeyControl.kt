/*
 * Callbacks for the back, center and menu keys, each taking a key event that may be null.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces

import android.view.KeyEvent

interface OnKeyControl {

    fun onBackPress(event: KeyEvent?): Boolean?


    fun onCenterPress(event: KeyEvent?): Boolean?


    fun onMenuPress(event: KeyEvent?): Boolean?


}
