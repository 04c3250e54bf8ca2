/*
 * Handles a click on a tile in the circular list by smooth-scrolling it relative to the layout
 * manager's center view, then tells the activity its center item was clicked.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.`object`.Tile
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager

class CircleTileClickListener(private val adapter: SampleAdapter, private val activity: BradabexScrollMainActivity): (Tile, Int, View) -> Unit {

    override fun invoke(it: Tile, index: Int, v: View) {
        Log.d(adapter.TAG, "circle_recicler_view.getChildAdapterPosition(it) = $index")
        val recyclerView = activity.findViewById<RecyclerView>(R.id.circle_recicler_view)
        val t =  activity.findViewById<RecyclerView>(R.id.circle_recicler_view)
        val customLayoutManager = t.layoutManager as CustomLayoutManager
        // Positive when the center child's adapter position is after the clicked index: center 10,
        // click 8 gives 2, so pos is 5. Clicking the center itself gives 0 and scrolls to index +
        // 3. Throws if the layout manager has no center view.
        val centerP = recyclerView.getChildAdapterPosition(customLayoutManager.centerView!!) - index
        // Scroll three items past the clicked one, away from the current center
        val pos = if (centerP > 0) {
            index - 3
        } else {
            index + 3
        }
        Log.d(adapter.TAG, "pos = $pos")
        activity.findViewById<RecyclerView>(R.id.circle_recicler_view).smoothScrollToPosition(pos)
        // Runs as soon as the scroll starts, not when it ends.
        activity.centerItemClicked(v, true)
    }
}
