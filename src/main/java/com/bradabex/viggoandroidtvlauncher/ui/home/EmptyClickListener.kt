/*
 * Shared no-op click listener for views whose clicks are ignored.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.view.View

internal object EmptyClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
