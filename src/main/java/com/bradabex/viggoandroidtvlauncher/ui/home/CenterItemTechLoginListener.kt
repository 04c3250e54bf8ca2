/*
 * Handles a valid tech login from the parental control popup. It shows the system info view, hides
 * the soft keyboard, dismisses the popup and records the clicked item's offset. Then it runs the
 * fragment's scroll-gone animation in the isUp direction. When that animation starts, the listener
 * updates the screen history, marks the fragment as flipping and pauses the player. When it ends,
 * it shows the list again and loads the menu for screenId. clickedView must be non-null and
 * screenId must parse as an integer, or the `!!` and Integer.valueOf calls throw.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.animation.Animator
import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.ui.PlayerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView
import com.bradabex.viggoandroidtvlauncher.view.BradabexSystemInfoView

import kotlin.math.abs

internal class CenterItemTechLoginListener(
    private val fragment: HomeFragment,
    private val clickedView: View?,
    private val screenId: String,
    private val isUp: Boolean
) : BradabexParentalControlPopupView.TechLoginListener {
    override fun onTechLoginValid(isSupervisor: Boolean, techLogginString: String) {
        val systemInfoView = fragment
            .requireView().findViewById<BradabexSystemInfoView>(R.id.systemInfoView)
        systemInfoView.visibility = View.VISIBLE
        val inputMethodManager = fragment.requireActivity().getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager

        inputMethodManager.toggleSoftInput(
            InputMethodManager.HIDE_IMPLICIT_ONLY,
            0
        )

        Log.d("popup", "!!isSupervisor")
        if (fragment.popupParental != null) {
            fragment.popupParental!!.dismiss()
        }
        fragment.popupParental = null
        // The offset is the distance from adapter position 3, so positions 5 and 1 both give 2 and
        // position 3 gives 0.
        val i: Int = abs(
            fragment
                .requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                .getChildAdapterPosition(clickedView!!) - 3
        )
        fragment.history.add(i)
        // The callbacks below run during the gone animation; the isUp flag passed at the end sets
        // its direction.
        fragment.animateScrollGone(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                val i: Int = abs(
                    fragment
                        .requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                        .getChildAdapterPosition(clickedView!!) - 3
                )
                ScreensManager.screenHistory?.value?.putValueToTop(i)
                fragment.history.add(i)
                ScreensManager.addScreenToHistory(Integer.valueOf(screenId), null)
                fragment.flipping = true
                // Layer type 2 is View.LAYER_TYPE_HARDWARE, so the list is drawn into a hardware
                // layer while it moves.
                fragment
                    .requireView().findViewById<RecyclerView>(R.id.circle_recicler_view)
                    .setLayerType(2, null)
                // Playback pauses only when both the player view and its player exist.
                if (fragment.requireView().findViewById<PlayerView>(R.id.player_view) != null) {
                    if (fragment.requireView().findViewById<PlayerView>(R.id.player_view).player != null) {
                        fragment
                            .requireView().findViewById<PlayerView>(R.id.player_view)
                            .player?.playWhenReady = false
                    }
                }
            }

            // The list is shown again before its contents change; if ScreensManager has no list
            // for screenId, the current menu stays.
            override fun onAnimationEnd(animator: Animator) {
                fragment.animateScrollShow(true)
                val list = ScreensManager.screens?.get(Integer.valueOf(screenId))
                if (list != null) {
                    fragment.updateMenuList(
                        false, list,
                        Integer.valueOf(screenId)
                    )
                }
                Log.d("MyLog", "end")
            }

            // On cancel only flipping is reset; the history entries added at start remain.
            override fun onAnimationCancel(animator: Animator) {
                fragment.flipping = false
                Log.d("MyLog", "cancled")
            }

            override fun onAnimationRepeat(animator: Animator) {}
        }, isUp)
    }
}
