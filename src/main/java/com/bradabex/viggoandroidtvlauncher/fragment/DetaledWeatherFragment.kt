/*
 * Shows a horizontal list of forecast entries passed in by the creating code. The creator assigns
 * forecastX directly before the fragment is added. onCreateView gets a MyViewModel scoped to this
 * fragment and inflates forecast_layout. onViewCreated then reads forecastX to build the
 * ForecastAdapter, so reading it earlier, or never assigning it, fails with an
 * uninitialized-property error.
 */
package com.bradabex.viggoandroidtvlauncher.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.adapter.ForecastAdapter
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.ForecastX
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel
import java.util.Date

class DetaledWeatherFragment : Fragment() {

    /**
     * The forecast entries to show and the date they belong to,
     * both set before the fragment is attached
     */
    lateinit var forecastX: List<ForecastX>
    lateinit var date: Date
    private lateinit var viewModel: MyViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Get the ViewModel.
        viewModel = ViewModelProviders.of(this).get(MyViewModel::class.java)

        return inflater.inflate(
            R.layout.forecast_layout,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val forecastRecyclerView: RecyclerView = view.findViewById(R.id.forecast_recycler)
        // Horizontal and not reversed, so entries run in list order from the start edge.
        forecastRecyclerView.layoutManager = LinearLayoutManager(
            forecastRecyclerView.context,
            LinearLayoutManager.HORIZONTAL, false
        )
        // The adapter is set only when the list's context is non-null; otherwise the list is left
        // without one.
        forecastRecyclerView.adapter = forecastRecyclerView.context?.let {
            ForecastAdapter(forecastX, it)
        }
        super.onResume()
    }
}
