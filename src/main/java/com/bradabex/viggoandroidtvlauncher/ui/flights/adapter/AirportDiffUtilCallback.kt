/*
 * Tells DiffUtil how two airport lists differ. Rows are matched by id, and matched pairs are
 * compared with equals to decide whether a row needs rebinding.
 */
package com.bradabex.viggoandroidtvlauncher.ui.flights.adapter

import androidx.recyclerview.widget.DiffUtil

import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Airport

class AirportDiffUtilCallback(
    val old: List<Airport>,
    val new: List<Airport>
) : DiffUtil.Callback() {

    private val oldList = old
    private val newList = new

    override fun getOldListSize(): Int = oldList.size
    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList[oldItemPosition]
        val newItem = newList[newItemPosition]
        // An airport whose fields changed but whose id stayed the same is reported as a change,
        // not as a removal plus an insertion.
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }
}
