/*
 * A click listener whose onClick does nothing with any click.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.view.View

object BradabexScrollMainActivityCenterItemClicked162 : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
