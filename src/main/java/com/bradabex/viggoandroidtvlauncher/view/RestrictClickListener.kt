/*
 * Forwards a click on a view to the tbtnRestrict CheckBox inside it, toggling it; the object holds
 * no state.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.view.View
import android.widget.CheckBox
import com.bradabex.viggoandroidtvlauncher.R

internal object RestrictClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        (v.findViewById<View>(R.id.tbtnRestrict) as CheckBox).performClick()
    }
}
