/*
 * Plays the second half of a flip on the circle list. It sets the list to its starting angle, then
 * animates it over 500 ms to a full turn and hands the end to AnimateScrollShowEndListener.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R

// Rotates the circle list from 270 to 360 degrees so it flips back into view.
class AnimateScrollShowRunnable internal constructor(val activity: BradabexScrollMainActivity) : Runnable {

    override fun run() {
        // Both the start and end angles are multiplied by activity.multipler.
        activity.findViewById<RecyclerView>(R.id.circle_recicler_view)!!.rotationX = (270 * activity.multipler).toFloat()
        // The listener takes this runnable so it can reach the activity.
        activity.findViewById<RecyclerView>(R.id.circle_recicler_view)!!.animate()
                .rotationX((360 * activity.multipler).toFloat()).setDuration(500)
                .setListener(AnimateScrollShowEndListener(this))
    }

}
