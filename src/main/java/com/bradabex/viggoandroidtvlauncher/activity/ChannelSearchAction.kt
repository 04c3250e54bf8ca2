/*
 * Receives search text emissions and passes them to the channel adapter's filter, which narrows
 * the list shown.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.M3UListAdapter2
import com.bradabex.viggoandroidtvlauncher.parse.M3UItem

import rx.functions.Action1

internal class ChannelSearchAction(private val listView: RecyclerView,
                                   private val items: MutableList<M3UItem>,
                                   private val owner: ChannelListCallbacks<*>) : Action1<CharSequence> {

    override fun call(cs: CharSequence) {
        // Empty text while the search field is unfocused is dropped, so hiding or clearing the
        // field does not refilter the list.
        if (!owner.activity.findViewById<EditText>(R.id.search_channel_et).hasFocus() && cs.isEmpty()) {
            return
        }
        (listView.adapter as M3UListAdapter2).filter.filter(cs)
    }
}
