/*
 * Finishes the flip-back of the circle list. When its animation ends, it resets the list's X
 * rotation to zero, clears the activity's flipping flag and schedules the background changer
 * runnable ten milliseconds later.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R

class AnimateScrollShowEndListener internal  constructor(private val runnable: AnimateScrollShowRunnable) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        runnable.activity.findViewById<RecyclerView>(R.id.circle_recicler_view)!!.rotationX = 0f
        runnable.activity.flipping = false
        runnable.activity.handler?.postDelayed(runnable.activity.beckgroundChangerRunnable, 10)
    }
}
