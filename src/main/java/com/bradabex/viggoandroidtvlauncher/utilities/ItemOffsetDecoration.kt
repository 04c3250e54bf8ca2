/*
 * Gives each RecyclerView item equal left and right spacing, optionally using a separate outer
 * offset for the first and last items.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ItemOffsetDecoration(private var horizontalOffset: Int, private val firstAndLastItemHorizontalOffset: Int? = null) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A single item is both first and last, but only this branch runs, so its right side keeps
        // horizontalOffset.
        if(firstAndLastItemHorizontalOffset != null && parent.getChildAdapterPosition(view) == 0) {
            // first item
            outRect.left = firstAndLastItemHorizontalOffset
            outRect.right = horizontalOffset
        } else if(firstAndLastItemHorizontalOffset != null && parent.adapter != null && parent.getChildAdapterPosition(view) == parent.adapter!!.itemCount - 1) {
            // last item
            outRect.left = horizontalOffset
            outRect.right = firstAndLastItemHorizontalOffset
        } else {
            // With horizontalOffset 8, neighbouring items sit 16 apart.
            outRect.left = horizontalOffset
            outRect.right = horizontalOffset
        }
    }
}
