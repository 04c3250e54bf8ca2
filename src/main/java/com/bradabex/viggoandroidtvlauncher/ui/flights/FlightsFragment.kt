/*
 * Shows a horizontal list of airports and, below it, the departures or arrivals schedule of the
 * chosen airport, with every network result and loading flag held in FlightsViewModel and mirrored
 * into views by observers. Startup runs as a chain of emissions: getApiKeyLiveData makes the
 * fragment read a stored key from Preferences, the updated key triggers getAirports, and the
 * airports fill the top list. Choosing an airport or pressing the departures or arrivals button
 * asks the view model for a schedule. The arriving list then relabels the header and fills the
 * bottom list.
 */
package com.bradabex.viggoandroidtvlauncher.ui.flights

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.Extentions.dp
import com.bradabex.viggoandroidtvlauncher.Extentions.isVisible
import com.bradabex.viggoandroidtvlauncher.Extentions.subscribe
import com.bradabex.viggoandroidtvlauncher.Extentions.subscribeNullable
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Airport
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Arrival
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Departure
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.ui.flights.adapter.AirportsAdapter
import com.bradabex.viggoandroidtvlauncher.ui.flights.adapter.ScheduleAdapter
import com.bradabex.viggoandroidtvlauncher.utilities.ItemOffsetDecoration
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FlightsFragment : BaseTileFragment() {

    /**
     * Created on first access with no locking, which suits access from the main thread only; the
     * Koin view model outlives view recreation, so loading flags and the current airport persist.
     */
    private val flightsViewModel: FlightsViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel<FlightsViewModel>() }
    private val airportsAdapter = AirportsAdapter()
    private val scheduleAdapter = ScheduleAdapter()

    companion object {
        // Tags passed only to updateViews to pick which button is highlighted and how the schedule
        // columns are labelled.
        const val REQUEST_TYPE_ARRIVAL = 1
        const val REQUEST_TYPE_DEPARTURE = 0
    }

    override fun getResId(): Int {
        return R.layout.fragment_flights
    }

    /**
     * Adapters are attached before the observers are registered, so data emitted on registration
     * already has a list to land in.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerViewPreparation()
        observe()
        onClick()
        setListeners()
        fillInViews()
    }

    private fun recyclerViewPreparation() {
        requireView().findViewById<RecyclerView>(R.id.rv_airports).adapter = airportsAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_airports).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Adds a 3 dp offset, converted by the dp extension, to each airport tile; the second
        // argument is zero.
        requireView().findViewById<RecyclerView>(R.id.rv_airports).addItemDecoration(
            ItemOffsetDecoration(3.dp, 0)
        )
        requireView().findViewById<RecyclerView>(R.id.rv_schedule).adapter = scheduleAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_schedule).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    private fun observe() {
        // Each newly emitted airport loads its departures, so departures are the default schedule
        // after choosing an airport.
        flightsViewModel.airportLiveData.subscribe(this) { airport ->
            flightsViewModel.getDepartures(airport.icao)
        }
        flightsViewModel.schedulesLiveData.subscribe(this) { sheduleList ->
            // The type of the first entry tells which schedule was loaded
            when (sheduleList.firstOrNull()) {
                is Departure -> updateViews(REQUEST_TYPE_DEPARTURE)
                is Arrival -> updateViews(REQUEST_TYPE_ARRIVAL)
            }
            flightsViewModel.updateIsScheduleLoading(false)
            flightsViewModel.updateIsShowHeader(true)
            scheduleAdapter.submit(sheduleList)
        }
        // The airports spinner is cleared whether or not the list is empty; an empty list leaves
        // the adapter untouched and shows the no-airports text instead.
        flightsViewModel.airportsLiveData.subscribe(this) {
            flightsViewModel.updateIsAirportsLoading(false)
            if (it.isNotEmpty())
                airportsAdapter.submit(it)
            else
                requireView().findViewById<TextView>(R.id.tv_no_airports).isVisible(true)
        }
        flightsViewModel.getApiKeyLiveData.subscribeNullable(this) {
            // With no stored key nothing is passed on, so apiKeyLiveData never emits and airports
            // are never requested.
            Preferences.getKeyRegid(requireContext())?.let {
                flightsViewModel.updateApiKey(it)
            }
        }
        flightsViewModel.apiKeyLiveData.subscribe(this) {
            flightsViewModel.getAirports()
        }
        flightsViewModel.isShowHeaderLiveData.subscribe(this) {
            requireView().findViewById<ConstraintLayout>(R.id.ll_schedule_header).isVisible(it)
        }
        flightsViewModel.isAirportsLoadingLiveData.subscribe(this) {
            requireView().findViewById<ProgressBar>(R.id.pb_airports_loading).isVisible(it)
        }
        flightsViewModel.isScheduleLoadingLiveData.subscribe(this) {
            requireView().findViewById<ProgressBar>(R.id.pb_schedule_loading).isVisible(it)
        }
        flightsViewModel.showMessageLiveData.subscribe(this) {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
        // Moves focus into the airport row, which a TV remote needs before it can navigate the
        // list.
        flightsViewModel.selectFirstItemLiveData.subscribeNullable(this) {
            selectFirstItem()
        }
    }

    private fun setListeners() {
        // A single listener serves both buttons and tells them apart by view id, which it looks up
        // again on each click. Without a current airport no request is made and the select-airport
        // text is shown instead. Otherwise the schedule spinner is switched on before the request,
        // and the schedules observer switches it off.
        View.OnClickListener {
            val airport = flightsViewModel.currentAirport
            if (airport != null) {
                flightsViewModel.updateIsScheduleLoading(true)
                when (it.id) {
                    requireView().findViewById<LinearLayout>(R.id.cl_departures).id -> {
                        flightsViewModel.getDepartures(airport.icao)
                    }
                    requireView().findViewById<LinearLayout>(R.id.cl_arrivals).id -> {
                        flightsViewModel.getArrivals(airport.icao)
                    }
                }
            } else {
                flightsViewModel.showText(getString(R.string.select_airport))
            }
        }.let {
            requireView().findViewById<LinearLayout>(R.id.cl_departures).setOnClickListener(it)
            requireView().findViewById<LinearLayout>(R.id.cl_arrivals).setOnClickListener(it)
        }
    }

    /**
     * Swaps the selected background between the two buttons and relabels the columns: for
     * departures tv_time_1 reads departure time and tv_time_2 arrival time, while for arrivals
     * they are reversed. Any other requestType changes nothing.
     */
    private fun updateViews(requestType: Int) {
        when (requestType) {
            REQUEST_TYPE_DEPARTURE -> {
                requireView().findViewById<LinearLayout>(R.id.cl_arrivals)
                    .setBackgroundResource(R.drawable.bg_flights_button)
                requireView().findViewById<LinearLayout>(R.id.cl_departures)
                    .setBackgroundResource(R.drawable.bg_flights_selected_button)
                requireView().findViewById<TextView>(R.id.tv_time_1).text = StringManager.getLocalizedValue(
                    resources.getString(R.string.departure_time), requireContext()
                )
                requireView().findViewById<TextView>(R.id.tv_time_2).text = StringManager.getLocalizedValue(
                    resources.getString(R.string.arrival_time), requireContext()
                )
                requireView().findViewById<TextView>(R.id.tv_from_to).text = StringManager.getLocalizedValue(
                    resources.getString(R.string.departing_to), requireContext()
                )
            }
            REQUEST_TYPE_ARRIVAL -> {
                requireView().findViewById<LinearLayout>(R.id.cl_departures)
                    .setBackgroundResource(R.drawable.bg_flights_button)
                requireView().findViewById<LinearLayout>(R.id.cl_arrivals)
                    .setBackgroundResource(R.drawable.bg_flights_selected_button)
                requireView().findViewById<TextView>(R.id.tv_time_1).text = StringManager.getLocalizedValue(
                    resources.getString(R.string.arrival_time), requireContext()
                )
                requireView().findViewById<TextView>(R.id.tv_time_2).text = StringManager.getLocalizedValue(
                    resources.getString(R.string.departure_time), requireContext()
                )
                requireView().findViewById<TextView>(R.id.tv_from_to).text = StringManager.getLocalizedValue(
                    resources.getString(R.string.arrivals_from), requireContext()
                )
            }
        }
    }

    private fun onClick() {
        // Clicking the airport that is already current is ignored, so its schedule is not
        // reloaded. A different airport turns the schedule spinner on and hands both the selection
        // and the background change to the view model.
        airportsAdapter.onClick = { airport ->
            if (flightsViewModel.currentAirport == null || airport.id != flightsViewModel.currentAirport?.id) {
                flightsViewModel.updateIsScheduleLoading(true)
                flightsViewModel.updateAirport(airport)
                flightsViewModel.changeAirportItemBackground(airport)
            }
        }
    }

    private fun selectFirstItem() {
        try {
            // The safe cast yields null for any other layout manager, skipping focus. An empty
            // list gives RecyclerView.NO_POSITION (-1), for which findViewByPosition returns null,
            // so requestFocus is never called.
            val index =
                (requireView().findViewById<RecyclerView>(R.id.rv_airports).layoutManager as? LinearLayoutManager)
                    ?.findFirstVisibleItemPosition()
            index?.let {
                val view =
                    requireView().findViewById<RecyclerView>(R.id.rv_airports).layoutManager?.findViewByPosition(
                        it
                    )
                view?.requestFocus()
            }
        } catch (e: Exception) {
            // Any failure while locating or focusing the view is only printed, so a focus attempt
            // never crashes the fragment.
            e.printStackTrace()
        }
    }

    private fun fillInViews() {
        // Static header texts are passed through StringManager.getLocalizedValue with the resource
        // string as input, so labels follow its localization rather than the raw resource.
        requireView().findViewById<TextView>(R.id.tv_departure).text = StringManager.getLocalizedValue(
            resources.getString(R.string.departures), requireContext()
        )
        requireView().findViewById<TextView>(R.id.tv_arrival).text = StringManager.getLocalizedValue(
            resources.getString(R.string.arrivals), requireContext()
        )
        requireView().findViewById<TextView>(R.id.tv_flight).text = StringManager.getLocalizedValue(
            resources.getString(R.string.flight), requireContext()
        )
        requireView().findViewById<TextView>(R.id.tv_airline).text = StringManager.getLocalizedValue(
            resources.getString(R.string.airline), requireContext()
        )
    }

}
