/*
 * Diffs channel rows, each a Channel with its EPG items, matching by channel id and collecting
 * change markers for the current flag and the program.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

import com.bradabex.viggoandroidtvlauncher.tv.Channel
import com.bradabex.viggoandroidtvlauncher.tv.EpgItem

class DiffUtil : androidx.recyclerview.widget.DiffUtil.ItemCallback<Pair<Channel, List<EpgItem>>>() {
    override fun areItemsTheSame(oldItem: Pair<Channel, List<EpgItem>>, newItem: Pair<Channel, List<EpgItem>>): Boolean {
        return oldItem.first.id == newItem.first.id
    }

    override fun getChangePayload(oldItem: Pair<Channel,List<EpgItem>>, newItem: Pair<Channel,List<EpgItem>>): Any {
        val diff = mutableListOf<Any>()
        if (oldItem.first.isCurrent != newItem.first.isCurrent) {
            diff.add(SelectedChanged)
        }
        if (oldItem.first.programm != newItem.first.programm) {
            diff.add(EpgChanged)
        }
        return diff
    }

    /**
     * Always false, so every row that matches by id is rebound through getChangePayload, even when
     * its list comes back empty.
     */
    override fun areContentsTheSame(oldItem: Pair<Channel, List<EpgItem>>, newItem: Pair<Channel, List<EpgItem>>): Boolean {
        return false
    }

}
