/*
 * Plays the second half of a flip on the fragment's circle_recicler_view: it sets a starting tilt,
 * animates rotationX over 500 ms, and when the animation ends it resets the rotation, clears
 * fragment.flipping and posts beckgroundChangerRunnable after 10 ms.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R

internal class AnimateScrollShowRunnable(private val fragment: HomeFragment) : Runnable {
    override fun run() {
        val recyclerView1 =
            fragment.requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
        // With multipler 1 the list starts edge-on at 270 degrees and turns to 360, which faces
        // forward; with multipler -1 it runs from -270 to -360.
        recyclerView1?.rotationX = (fragment.multipler * 270).toFloat()
        fragment.requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)?.animate()
            ?.rotationX((fragment.multipler * 360).toFloat())
            ?.setDuration(500)
            ?.setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)

                    val recyclerView2 =
                        fragment.requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                    // 360 degrees looks the same as 0, so this reset is not visible and later
                    // tilts start from zero.
                    recyclerView2?.rotationX = 0f

                    fragment.flipping = false
                    fragment.handler?.postDelayed(fragment.beckgroundChangerRunnable, 10)
                }
            })
    }
}
