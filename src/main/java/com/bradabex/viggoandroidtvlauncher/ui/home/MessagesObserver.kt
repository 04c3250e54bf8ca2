/*
 * Reacts to a new message list by refreshing the circular tile row. It updates the adapter's
 * badge, queues a CircleScrollRunnable to run 100 ms later, and rebinds each currently visible
 * item.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager

class MessagesObserver(val fragment: HomeFragment) : Observer<List<MessageObject>> {

    /**
     * Called when the data is changed.
     *
     * @param list  The new data
     */
    override fun onChanged(list: List<MessageObject>?) {

        Log.d("newMessage", "activ")
        (fragment.requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).adapter as SampleAdapter).updateMessageBadge()

        // If handler is null, no delayed scroll is queued; the runnable looks up the view again
        // when it runs.
        fragment.handler?.postDelayed(CircleScrollRunnable(this), 100)

        val customLayoutManager = fragment.requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager
        // The range is inclusive, so both the first and the last visible positions are rebound;
        // the list argument itself is never read.
        for (position in customLayoutManager.findFirstVisibleItemPosition()..customLayoutManager.findLastVisibleItemPosition()) {
            (fragment.requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).adapter as SampleAdapter).notifyItemChanged(position)
        }
    }
}
