/*
 * Drives the circle list's hide animation after a technician login is accepted; all shared state
 * lives in the activity and ScreensManager, reached through the parent listener. At start it
 * records the chosen item in the screen history, marks the list as flipping and pauses the player
 * if there is one. At the end it flips the list back in and loads the chosen screen's menu. On
 * cancel it only clears the flipping flag.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.ui.PlayerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager

class CenterItemAnimatorListener(private val parent: TechLoginCenterItemListener) : android.animation.Animator.AnimatorListener {
    override fun onAnimationStart(animator: android.animation.Animator) {
        // The position is the adapter index's distance from 3, so index 1 and index 5 both give 2.
        val pos = Math.abs(parent.activity.findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition(parent.view) - 3)
        ScreensManager.screenHistory?.value?.putValueToTop(pos)
        parent.activity.history.add(pos)
        ScreensManager.addScreenToHistory(parent.screenId.toInt(), null)
        // This flag stays set until AnimateScrollShowEndListener or onAnimationCancel clears it.
        parent.activity.flipping = true
        parent.activity.findViewById<RecyclerView>(R.id.circle_recicler_view).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        if (parent.activity.findViewById<View>(R.id.player_view) != null) {
            if (parent.activity.findViewById<PlayerView>(R.id.player_view).player != null) {
                parent.activity.findViewById<PlayerView>(R.id.player_view).player?.setPlayWhenReady(false)
            }
        }
    }

    override fun onAnimationEnd(animator: android.animation.Animator) {
        parent.activity.animateScrollShow(true)
        // The menu is updated only when ScreensManager has a screen stored under this id.
        ScreensManager.screens?.get(parent.screenId.toInt())?.let { parent.activity.updateMenuList(false, it, parent.screenId.toInt()) }
        Log.d("MyLog", "end")
    }

    override fun onAnimationCancel(animator: android.animation.Animator) {
        parent.activity.flipping = false
        Log.d("MyLog", "cancled")
    }

    override fun onAnimationRepeat(animator: android.animation.Animator) {
    }
}
