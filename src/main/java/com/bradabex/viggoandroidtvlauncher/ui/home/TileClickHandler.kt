/*
 * Handles a tile click by smooth-scrolling the circle row to three positions past the clicked
 * tile, on the side away from the current center. It then tells the fragment that the center item
 * was clicked.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager

class TileClickHandler(val adapter: SampleAdapter, val fragment: HomeFragment) : (Tile, Int, View) -> Unit {

    override fun invoke(tile: Tile, pos: Int, it: View) {
        Log.d(adapter.TAG, "circle_recicler_view.getChildAdapterPosition(it) = $pos")
        // The layout manager's centerView must be non-null here, or the !! throws.
        val centerViewPosition = fragment.requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).getChildAdapterPosition((fragment.requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager).centerView!!)
        val moveTo: Int =
            if ((centerViewPosition - pos) > 0)
                pos - 3
            else
                pos + 3

        Log.d(adapter.TAG, "pos = $moveTo")
        fragment.requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).smoothScrollToPosition(moveTo)
        fragment.centerItemClicked(it, true)
    }
}
