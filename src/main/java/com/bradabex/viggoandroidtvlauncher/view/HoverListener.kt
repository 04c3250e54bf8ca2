/*
 * Gives the buttons of a BradabexParentalControlPopupView a hover highlight. On hover enter it
 * refreshes the parent's arrow list, runs parent.timer, clears any existing hover background
 * through the parent, then paints the hovered view with pop_up_button_background and turns its
 * label white. On hover exit it clears the background again and restores the label to the
 * popup_parental_control_button_background_color colour, and the cancel button also swaps its icon
 * between icon_quit_on and icon_quit_off. The listener keeps no state of its own; everything it
 * reads or changes belongs to the parent popup.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.graphics.Color
import android.os.Build
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.bradabex.viggoandroidtvlauncher.R

internal class HoverListener(private val parent: BradabexParentalControlPopupView) : View.OnHoverListener {
    override fun onHover(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_HOVER_ENTER -> {
                parent.setListForArrows()
                // The !! on hoverBackgrounds means both enter and exit throw if the parent has not
                // set that list yet.
                Log.i("TileSelector", "onHover ACTION_HOVER_ENTER hoverBackgrounds.size()=" + parent.hoverBackgrounds!!.size.toString())
                // Order on enter: arrow list, timer, clear the old highlight, then paint the new
                // one, so the previous highlight is gone before this view gets its background.
                parent.timer.run()
                parent.removeHoverBackground()
                when (v.id) {
                    R.id.btnChangeAccessCode -> {
                        v.setBackgroundResource(R.drawable.pop_up_button_background)
                        // The view with id btnChangeAccessCode recolours parent.btnChangePassword,
                        // and uses !!, so that field must be set, unlike the ?. calls in the other
                        // branches.
                        parent.btnChangePassword!!.setTextColor(Color.WHITE)
                    }
                    R.id.btnRestrictedServices -> {
                        v.setBackgroundResource(R.drawable.pop_up_button_background)
                        parent.btnRestrictedServices?.setTextColor(Color.WHITE)
                    }
                    R.id.btnPasswordChange -> {
                        v.setBackgroundResource(R.drawable.pop_up_button_background)
                        parent.btnPasswordChange?.setTextColor(Color.WHITE)
                    }
                    R.id.btnParentalOK -> {
                        v.setBackgroundResource(R.drawable.pop_up_button_background)
                        parent.btnOK?.setTextColor(Color.WHITE)
                    }
                    R.id.btnParentalCancel1 -> {
                        v.setBackgroundResource(R.drawable.pop_up_button_background)
                        // Cancel has both an icon and a separate text view; both must be non-null
                        // on enter because of !!.
                        parent.ivParentalExit!!.setImageResource(R.drawable.icon_quit_on)
                        parent.tvCloseButtonText!!.setTextColor(Color.WHITE)
                    }
                    else -> v.setBackgroundResource(R.drawable.pop_up_button_background)
                }
            }
            // Moves within a view change nothing; the highlight set on enter stays until exit.
            MotionEvent.ACTION_HOVER_MOVE -> {
            }
            MotionEvent.ACTION_HOVER_EXIT -> {
                Log.i("TileSelector", "onHover ACTION_HOVER_EXIT hoverBackgrounds.size()=" + parent.hoverBackgrounds!!.size.toString())
                parent.removeHoverBackground()
                when (v.id) {
                    // The View.background setter needs API 16 (Jelly Bean); older releases use the
                    // deprecated setBackgroundDrawable, with the same effect of removing the
                    // background.
                    R.id.btnChangeAccessCode -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        v.background = null
                        parent.btnChangePassword?.setTextColor(ContextCompat.getColor(parent.context, R.color.popup_parental_control_button_background_color))
                    } else {
                        v.setBackgroundDrawable(null)
                        parent.btnChangePassword?.setTextColor(ContextCompat.getColor(parent.context, R.color.popup_parental_control_button_background_color))
                    }
                    R.id.btnRestrictedServices -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        v.background = null
                        parent.btnRestrictedServices?.setTextColor(ContextCompat.getColor(parent.context, R.color.popup_parental_control_button_background_color))
                    } else {
                        v.setBackgroundDrawable(null)
                        parent.btnRestrictedServices?.setTextColor(ContextCompat.getColor(parent.context, R.color.popup_parental_control_button_background_color))
                    }
                    R.id.btnPasswordChange -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        v.background = null
                        parent.btnPasswordChange?.setTextColor(ContextCompat.getColor(parent.context,
                                R.color.popup_parental_control_button_background_color))
                    } else {
                        v.setBackgroundDrawable(null)
                        parent.btnPasswordChange?.setTextColor(ContextCompat.getColor(parent.context,
                                R.color.popup_parental_control_button_background_color))
                    }
                    R.id.btnParentalOK -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        v.background = null
                        parent.btnOK?.setTextColor(ContextCompat.getColor(parent.context, R.color.popup_parental_control_button_background_color))
                    } else {
                        v.setBackgroundDrawable(null)
                        parent.btnOK?.setTextColor(ContextCompat.getColor(parent.context, R.color.popup_parental_control_button_background_color))
                    }
                    // On exit the cancel icon goes back to icon_quit_off, mirroring icon_quit_on
                    // from enter; here the calls use ?., so missing views are skipped.
                    R.id.btnParentalCancel1 -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            v.background = null
                        } else {
                            v.setBackgroundDrawable(null)
                        }
                        parent.ivParentalExit?.setImageResource(R.drawable.icon_quit_off)
                        parent.tvCloseButtonText?.setTextColor(ContextCompat.getColor(parent.context,
                            R.color.popup_parental_control_button_background_color))
                    }
                    else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        v.background = null
                    } else {
                        v.setBackgroundDrawable(null)
                    }
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's own hover handling still
        // runs.
        return false
    }
}
