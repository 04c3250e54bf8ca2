/*
 * Runs the weather tile by swapping one child container between a summary WeatherTileFragment and
 * a DetaledWeatherFragment, and animating the tile root between two constraint layouts to match.
 * backReplace installs the summary, applies the layout_forecast_tile constraints and titles the
 * tile from the first forecast entry. The details listener that backReplace installs does the
 * reverse, using layout_forecast_tile1 and the chosen date. back lets the caller leave the details
 * view and reports whether it did so. Both paths read the shared forecast from DataManager.
 */
package com.bradabex.viggoandroidtvlauncher.fragment

import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.bumptech.glide.Glide
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.ForecastX
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.ForecastUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Weekday, abbreviated month and two-digit day, formatted in the default locale.
 */
private const val FORECAST_TITLE_DATE_FORMAT = "EEE, MMM dd"
/**
 * Tag under which the summary child fragment is added.
 */
private const val TAG_WEATHER_TILE_FRAGMENT = "weather"

class ForecastTileTileFragment : BaseTileFragment() {
    override fun getResId(): Int = R.layout.layout_forecast_tile

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Starts in summary state each time the view is created, before the title and background
        // are set.
        backReplace(view)
        val title =
            requireView().findViewById<TextView>(R.id.weather_tile_title)
        title.text =
            StringManager.getLocalizedValue(resources.getString(R.string.weather_and_forecasts), requireContext())

        // Background path from the config template, with its /%basedir% prefix replaced by the
        // stored base directory; a missing config or path passes null to Glide.
        Glide.with(view.context).load(
            (DataManager.config.value as Config?)?.template?.body?.backgroundImagePath?.replace(
                "/%basedir%", Preferences.getKeyBaseDir(view.context).toString()
            )
        )
            .into(view.findViewById(R.id.weather_tile_image) as ImageView)

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Returns true only when the last child fragment is the details view and it was swapped back
     * to the summary. With no view it returns false; with no child fragments, last() throws and
     * the caught exception also yields false.
     */
    fun back(): Boolean {
        try {
            return view?.let {
                if (childFragmentManager.fragments.last() is DetaledWeatherFragment) {
                    backReplace(it)
                    true
                } else false
            }
                ?: false
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun backReplace(view: View) {
        Log.d("ForecastTileTile", "backReplace()")
        // Does nothing until a forecast has loaded, so the tile has no child before then.
        val forecast = DataManager.forecast.value ?: return
        val forecastCityName = forecast.cityName
        // The title date is the first entry's dateTime, parsed with ForecastUtils.dataTimeFormat;
        // an empty list, a null parse result or an unparsable value throws here.
        val calendarDatetime =
            ForecastUtils.dataTimeFormat.parse((forecast.forecast[0] as ForecastX).dateTime)!!
        val constraintSet = ConstraintSet()
        constraintSet.clone(context, R.layout.layout_forecast_tile)
        // Must run before applyTo so that the constraint change is captured and animated.
        TransitionManager.beginDelayedTransition(view.findViewById(R.id.forecast_root))

        constraintSet.applyTo(view.findViewById(R.id.forecast_root))
        view.findViewById<TextView>(R.id.weather_tile_location_today).text =
            getForecastTitle(forecastCityName, calendarDatetime)

        val weatherTileFragment =
            WeatherTileFragment()
        // The listener captures this view and city name so it can later retitle the same tile.
        weatherTileFragment.onDetailsClickListener = getOnDetailsClickListener(view, forecastCityName)
        childFragmentManager.beginTransaction().replace(
            R.id.weather_tile_fragment_container,
            weatherTileFragment,
            TAG_WEATHER_TILE_FRAGMENT
        )
            .commit()
    }

    private fun getOnDetailsClickListener(
        view: View,
        forecastCityName: String?
    ): WeatherTileFragment.OnDetailsClickListener {
        return object : WeatherTileFragment.OnDetailsClickListener {
            override fun onDetailsClicked(
                date: Date,
                forecastX: List<ForecastX>
            ) {
                // Fields are set before the commit because the details fragment reads forecastX in
                // its onViewCreated.
                val fragment =
                    DetaledWeatherFragment()
                fragment.date = date
                fragment.forecastX = forecastX
                childFragmentManager.beginTransaction().replace(
                    view.findViewById<View>(R.id.weather_tile_fragment_container).id,
                    fragment
                ).commit()
                // Animating
                val constraintSet = ConstraintSet()
                // Switches the root to the alternate constraints used while details are shown.
                constraintSet.clone(context, R.layout.layout_forecast_tile1)
                TransitionManager.beginDelayedTransition(view.findViewById(R.id.forecast_root))
                constraintSet.applyTo(view.findViewById(R.id.forecast_root))
                view.findViewById<TextView>(R.id.weather_tile_location_today).text =
                    getForecastTitle(forecastCityName, date)
            }
        }
    }

    /**
     * Joins the city, a relative span and the formatted date. DAY_IN_MILLIS rounds the span to
     * whole days, so a time one day ahead reads as a "tomorrow"-style phrase. No space is put
     * before the parenthesis, and a null city prints as the text null.
     */
    private fun getForecastTitle(forecastCityName: String?, calendarDatetime: Date): String {
        val currentMillis = Date().time
        val elapsedMillis = calendarDatetime.time
        val elapsedTimeString = DateUtils.getRelativeTimeSpanString(
            elapsedMillis,
            currentMillis,
            DateUtils.DAY_IN_MILLIS
        )
        val dateReadable = SimpleDateFormat(
            FORECAST_TITLE_DATE_FORMAT,
            Locale.getDefault()
        ).format(calendarDatetime)
        return "$forecastCityName, $elapsedTimeString($dateReadable)"
    }
}
