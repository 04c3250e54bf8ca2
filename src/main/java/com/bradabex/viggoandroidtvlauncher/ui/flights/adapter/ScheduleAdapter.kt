/*
 * Shows a mixed list of flight departures and arrivals. getItemViewType picks a view type from
 * each item's class, and onCreateViewHolder inflates the same row layout for both types.
 * onBindViewHolder casts the item back to fill in times, dates, airline, flight and route. Both
 * holders share the adapter's two date formatters, and submit replaces the whole list.
 */
package com.bradabex.viggoandroidtvlauncher.ui.flights.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Arrival
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Departure

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class ScheduleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_DEPARTURE = 0
        const val VIEW_TYPE_ARRIVAL = 1
    }

    /**
     * Binding casts every item to Departure or Arrival, so those are the only item types this list
     * can hold.
     */
    private var schedules: List<ListItem> = ArrayList()

    /**
     * Both formats use the device's default locale, taken at construction. In an English locale
     * the two formats give, for example, "14:05" and "(03 Mar)".
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val dateFormat = SimpleDateFormat("(dd MMM)", Locale.getDefault())

    inner class DepartureViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val tvTime1: TextView = v.findViewById(R.id.tv_time_1)
        private val tvDate1: TextView = v.findViewById(R.id.tv_date_1)
        private val tvAirline: TextView = v.findViewById(R.id.tv_airline)
        private val tvFlight: TextView = v.findViewById(R.id.tv_flight)
        private val tvFromTo: TextView = v.findViewById(R.id.tv_from_to)
        private val tvTime2: TextView = v.findViewById(R.id.tv_time_2)
        private val tvDate2: TextView = v.findViewById(R.id.tv_date_2)

        fun bind(departure: Departure) {
            // The left side shows the departure time and date, and the right side shows the
            // arrival time and date.
            tvTime1.text = timeFormat.format(departure.departureTime)
            tvDate1.text = dateFormat.format(departure.departureTime)
            tvAirline.text = departure.airline
            tvFlight.text = departure.flight
            // City and code are joined with no space: city "Oslo" and code "OSL" give "Oslo(OSL)".
            tvFromTo.text = "${departure.destinationCity}(${departure.destination})"
            tvTime2.text = timeFormat.format(departure.arrivalTime)
            tvDate2.text = dateFormat.format(departure.arrivalTime)
        }
    }

    inner class ArrivalViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val tvTime1: TextView = v.findViewById(R.id.tv_time_1)
        private val tvDate1: TextView = v.findViewById(R.id.tv_date_1)
        private val tvAirline: TextView = v.findViewById(R.id.tv_airline)
        private val tvFlight: TextView = v.findViewById(R.id.tv_flight)
        private val tvFromTo: TextView = v.findViewById(R.id.tv_from_to)
        private val tvTime2: TextView = v.findViewById(R.id.tv_time_2)
        private val tvDate2: TextView = v.findViewById(R.id.tv_date_2)

        fun bind(arrival: Arrival) {
            // getDateTime treats the Long as milliseconds since the epoch. The left side shows the
            // estimated arrival and the right side the filed departure.
            tvTime1.text = getDateTime(timeFormat, arrival.estimatedArrivalTime)
            tvDate1.text = getDateTime(dateFormat, arrival.estimatedArrivalTime)
            tvAirline.text = arrival.airline
            tvFlight.text = arrival.flight
            tvFromTo.text = "${arrival.arrivalsFrom}(${arrival.origin})"
            tvTime2.text = getDateTime(timeFormat, arrival.filedDepartureTime)
            tvDate2.text = getDateTime(dateFormat, arrival.filedDepartureTime)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Both view types inflate item_schedule. Only the holder class differs, and that class
            // decides which bind runs.
            VIEW_TYPE_DEPARTURE -> {
                val v =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_schedule, parent, false)
                DepartureViewHolder(v)
            }
            VIEW_TYPE_ARRIVAL -> {
                val v =
                    LayoutInflater.from(parent.context).inflate(R.layout.item_schedule, parent, false)
                ArrivalViewHolder(v)
            }
            else -> throw IllegalArgumentException("No such view type!")
        }
    }

    override fun getItemCount(): Int = schedules.size

    override fun getItemViewType(position: Int): Int {
        // Any item that is not a Departure gets the arrival type, so onBindViewHolder casts it to
        // Arrival.
        return when (schedules[position]) {
            is Departure -> VIEW_TYPE_DEPARTURE
            else -> VIEW_TYPE_ARRIVAL
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DepartureViewHolder -> holder.bind(schedules[position] as Departure)
            is ArrivalViewHolder -> holder.bind(schedules[position] as Arrival)
        }
    }

    fun submit(schedules: List<ListItem>) {
        this.schedules = schedules
        // There is no diff here, so every visible row is rebound on each submit, even rows that
        // did not change.
        notifyDataSetChanged()
    }

    /**
     * If creating or formatting the Date throws, the exception's text is shown in place of the
     * time.
     */
    private fun getDateTime(dataFormat: SimpleDateFormat, timestamp: Long): String {
        return try {
            val netDate = Date(timestamp)
            dataFormat.format(netDate)
        } catch (e: Exception) {
            e.toString()
        }
    }
}
