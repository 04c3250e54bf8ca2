/*
 * Shows airports as clickable rows and highlights the current one. submit diffs the held list
 * against a new one through AirportDiffUtilCallback and updates only the rows that changed. Each
 * bound row passes clicks to onClick.
 */
package com.bradabex.viggoandroidtvlauncher.ui.flights.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Airport

import java.util.ArrayList

class AirportsAdapter : RecyclerView.Adapter<AirportsAdapter.ViewHolder>() {

    private var airports: List<Airport> = ArrayList()
    /**
     * The row's listener reads this when the row is clicked, not when it is bound, so setting it
     * after binding still takes effect. While it is null, clicks do nothing.
     */
    var onClick: ((Airport) -> Unit)? = null

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val tvName: TextView = v.findViewById(R.id.tv_airport_name)

        fun bind(airport: Airport) {
            // Set background based on whether the airport is current or not
            if (airport.isCurrent) {
                // Both branches set a background, so a recycled row that was showing the current
                // airport loses its highlight.
                itemView.setBackgroundResource(R.drawable.bg_flights_selected_button)
            } else {
                itemView.setBackgroundResource(R.drawable.bg_flights_button)
            }
            tvName.text = airport.name
            itemView.setOnClickListener { onClick?.invoke(airport) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.item_airport, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = airports.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bind(airports[position])

    fun submit(airports: List<Airport>) {
        val diffUtilCallback = AirportDiffUtilCallback(
            old = this.airports,
            new = airports
        )
        val result = DiffUtil.calculateDiff(diffUtilCallback)
        // The diff is computed before the list is swapped. The swap must happen before dispatch so
        // that rows rebound by the update read the new items.
        this.airports = airports
        result.dispatchUpdatesTo(this)
    }
}
