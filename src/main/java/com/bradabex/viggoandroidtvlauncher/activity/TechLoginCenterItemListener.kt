/*
 * Handles an accepted technician login from the parental control popup for a chosen circle item.
 * It shows the system info view, toggles the soft keyboard, then dismisses and drops the popup.
 * Finally it records the item's position and starts the hide animation, whose
 * CenterItemAnimatorListener carries the flow on.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexSystemInfoView

class TechLoginCenterItemListener(val activity: BradabexScrollMainActivity, val view: View, val screenId: String, private val isUp: Boolean) : BradabexParentalControlPopupView.TechLoginListener {
    override fun onTechLoginValid(isSupervisor: Boolean, techLogginString: String) {
        activity.findViewById<BradabexSystemInfoView>(R.id.systemInfoView).visibility = View.VISIBLE
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        Log.d("popup", "!!isSupervisor")
        activity.popupParental?.dismiss()
        activity.popupParental = null
        // This is the same distance-from-3 position that CenterItemAnimatorListener adds again at
        // animation start, so one login adds two history entries.
        val pos = Math.abs(activity.findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(view) - 3)
        activity.history.add(pos)
        activity.animateScrollGone(CenterItemAnimatorListener(this), isUp)
    }
}
