/*
 * Diffs channel rows by channel id and reports, as a list of its nested marker objects, whether
 * the current flag or the program changed.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

import com.bradabex.viggoandroidtvlauncher.tv.Channel
import com.bradabex.viggoandroidtvlauncher.tv.EpgItem

class DiffUtilCallback : androidx.recyclerview.widget.DiffUtil.ItemCallback<Pair<Channel, List<EpgItem>>>() {
    override fun areItemsTheSame(oldItem: Pair<Channel, List<EpgItem>>, newItem: Pair<Channel, List<EpgItem>>): Boolean {
        return newItem.first.id == oldItem.first.id
    }

    override fun getChangePayload(oldItem: Pair<Channel,List<EpgItem>>, newItem: Pair<Channel,List<EpgItem>>): Any {
        val diff = mutableListOf<Any>()
        if (newItem.first.isCurrent != oldItem.first.isCurrent) {
            diff.add(SelectedChanged)
        }
        // Programs are compared by id only, so two null programs count as unchanged.
        if (newItem.first.programm?.id != oldItem.first.programm?.id) {
            diff.add(
                ProgramChanged
            )
        }
        return diff
    }

    /**
     * Always false, so each matched row gets a payload list, possibly empty.
     */
    override fun areContentsTheSame(oldItem: Pair<Channel, List<EpgItem>>, newItem: Pair<Channel, List<EpgItem>>): Boolean {
        return false
    }

    object ProgramChanged

    object SelectedChanged

}
