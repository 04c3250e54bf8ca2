/*
 * Diffs category rows, each a name paired with a selected flag: rows match by name and differ only
 * when the flag changes.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

class CategoryDiffUtilCallback : androidx.recyclerview.widget.DiffUtil.ItemCallback<Pair<String, Boolean>>() {
    override fun areItemsTheSame(oldItem: Pair<String, Boolean>, newItem: Pair<String, Boolean>): Boolean {
        return oldItem.first == newItem.first
    }

    override fun areContentsTheSame(oldItem: Pair<String, Boolean>, newItem: Pair<String, Boolean>): Boolean {
        return oldItem.second == newItem.second
    }

    /**
     * The list holds CategorySelectedChanged only when the flag flipped; the adapter looks for it
     * inside list payloads.
     */
    override fun getChangePayload(oldItem: Pair<String, Boolean>, newItem: Pair<String, Boolean>): Any {
        val diff = mutableListOf<Any>()
        if (oldItem.second != newItem.second) {
            diff.add(CategorySelectedChanged)
        }
        return diff
    }
}
