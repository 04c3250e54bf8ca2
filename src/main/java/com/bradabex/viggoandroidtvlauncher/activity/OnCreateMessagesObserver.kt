/*
 * Reacts to a changed message list by refreshing the circle menu. The adapter updates its message
 * badge, and a CircleScrollRunnable is posted 100 ms later to nudge the layout. Every currently
 * visible item is then marked as changed so that it rebinds.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.util.Log

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.SampleAdapter
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager

internal class OnCreateMessagesObserver(val activity: BradabexScrollMainActivity) : Observer<List<MessageObject>> {
    override fun onChanged(messages: List<MessageObject>?) {
        Log.d("newMessage", "activ")

        val recyclerView = activity.findViewById<RecyclerView>(R.id.circle_recicler_view);

        (recyclerView.getAdapter() as SampleAdapter).updateMessageBadge()

        // Nothing is posted if the activity handler is null.
        activity.handler?.postDelayed(CircleScrollRunnable(this), 100);

        val rView = activity.findViewById<RecyclerView>(R.id.circle_recicler_view);

        // Only the visible range is refreshed, inclusive at both ends, so positions 3 to 6 notify
        // four items.
        for (i in (rView.getLayoutManager() as CustomLayoutManager).findFirstVisibleItemPosition()..(rView.getLayoutManager() as CustomLayoutManager).findLastVisibleItemPosition()) {


            val recicler = activity.findViewById<RecyclerView>(R.id.circle_recicler_view);

            (recicler.getAdapter() as SampleAdapter).notifyItemChanged(i)
        }
    }

}
