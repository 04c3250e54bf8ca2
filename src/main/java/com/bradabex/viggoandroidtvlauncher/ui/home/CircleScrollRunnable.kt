package com.bradabex.viggoandroidtvlauncher.ui.home

import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager

/**
 * Posted by MessagesObserver through the fragment handler; requireView throws if it runs after the
 * fragment's view is gone.
 */
class CircleScrollRunnable(val observer: MessagesObserver) : Runnable {
    override fun run() {
        val layoutManager = observer.fragment.requireView().findViewById<RecyclerView>(R.id.circle_recicler_view).layoutManager as CustomLayoutManager
        layoutManager.scrollHorizontallyBy(0, null, null)
    }
}
