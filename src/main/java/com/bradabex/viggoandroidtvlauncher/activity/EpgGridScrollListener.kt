/*
 * Forwards both dx and dy of the list it is attached to, unchanged, to epg_grid. The two lists
 * move by equal pixel amounts, so they stay aligned only if they start at the same offset and
 * their rows have equal heights.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem

class EpgGridScrollListener(private val m3uItems: List<M3UItem>, private val activity: FMActivity) :
    RecyclerView.OnScrollListener() {
    // Mirrors every scroll step onto the EPG grid
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        Log.d(
            "MyScroll", "dx " + dx + ", dy " + dy + "   x " + recyclerView.x + ", y "
                    + recyclerView.computeVerticalScrollOffset() + "    " +
                    recyclerView.computeVerticalScrollRange() + "  "
        )
        super.onScrolled(recyclerView, dx, dy)
        // When epg_grid is absent, findViewById returns null and the safe call skips the scroll.
        activity.findViewById<RecyclerView>(R.id.epg_grid)?.scrollBy(dx, dy)

    }
}
