/*
 * Reacts to a resize animation by holding `IS_RESIZING_RUNNING` true while it runs. When it ends,
 * the channel search is cleared and the list is unfiltered, scrolled to `currentChannal`, and
 * after 500 ms focus goes to the row tagged with the current `udp` stream URL. The flag is reset
 * even when the channel list view is missing.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.os.Handler
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.M3UListAdapter

public class ResizeAnimationListener(val activity: BradabexM3UActivity) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        activity.channalsListView?.let { it ->

            it.findViewById<RecyclerView>(R.id.m3u_list)?.let { it1 ->

                // Reset the search field and the list filter
                activity.channalsListView?.let {
                    val edittext = it.findViewById<EditText>(R.id.channels_search_et)
                    edittext.setSelected(false)
                    edittext.setText("")
                    (it.findViewById<RecyclerView>(R.id.m3u_list).adapter as M3UListAdapter).filter.filter("")
                }


                // The filter is cleared before scrolling so that `currentChannal` refers to the
                // full, unfiltered list.
                activity.currentFocus?.clearFocus()

                it1.scrollToPosition(activity.currentChannal)

                Log.d("mylog", "currentChannal = " + activity.currentChannal)
                // The delay lets the scrolled rows be laid out before the row is looked up by its
                // tag; if the row is not found, nothing gets focus.
                Handler().postDelayed({
                    val chenneltofocus = it1.findViewWithTag<View>(activity.udp)
                    chenneltofocus?.requestFocus()

                }, 500)
            }
        }

        // Cleared last, after the focus work has been scheduled but before the delayed focus
        // actually runs.
        activity.IS_RESIZING_RUNNING = false
    }

    override fun onAnimationStart(animation: Animation?) {
        activity.IS_RESIZING_RUNNING = true
    }
}
