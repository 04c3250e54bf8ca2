/*
 * Lets the owner of a list react to vertical D-pad moves. On every focus search going up or down,
 * the matching listener, if one is set, receives the currently focused view, wherever that view
 * sits in the list.
 */
package com.bradabex.viggoandroidtvlauncher.manager

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager

class M3UListLayoutManager(context: Context) : LinearLayoutManager(context) {
    var onFirstUp: OnFirstFocuseUp? = null
    var onLastDown: OnLastFocuseDown? = null

    interface OnLastFocuseDown{
        fun onLastDown(fcouseView: View)
    }
    interface OnFirstFocuseUp {
        fun onFirstUp(fcouseView: View)
    }

    override fun onInterceptFocusSearch(focused: View, direction: Int): View? {
        when (direction) {
            View.FOCUS_UP -> {
                onFirstUp?.onFirstUp(focused)
            }
            View.FOCUS_DOWN -> onLastDown?.onLastDown(focused)
            else -> {}
        }

        // The listeners return nothing, so the search result still comes from LinearLayoutManager.
        return super.onInterceptFocusSearch(focused, direction)
    }
}
