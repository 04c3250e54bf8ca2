/*
 * Callbacks for the page up and page down keys, each taking a key event that may be null.
 */
package com.bradabex.viggoandroidtvlauncher.interfaces

import android.view.KeyEvent

interface OnPageUpDown {

    fun onPageUpPress(event: KeyEvent?): Boolean?
    fun onPageDownPress(event: KeyEvent?): Boolean?

}
