/*
 * Renders a five-day weather tile from the forecast LiveData of a MyViewModel obtained for this
 * fragment. Once the view exists, fillInViews labels the five detail buttons. An observer then
 * parses the first forecast entry's timestamp and treats it as day one. It shows today's icon and
 * average temperature, and writes weekday names and icons for the next four days. A single
 * Calendar is moved forward one day per section, so the sections must stay in order. Each detail
 * button passes its own date, and the forecast entries for that date, to onDetailsClickListener.
 */
package com.bradabex.viggoandroidtvlauncher.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.Forecast
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.ForecastX
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.ForecastUtils
import com.bradabex.viggoandroidtvlauncher.view_model.MyViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class WeatherTileFragment: BaseTileFragment() {
    /**
     * Set by the host; while it is null, clicks on the detail buttons do nothing.
     */
    var onDetailsClickListener:OnDetailsClickListener? =  null
    /**
     * Short weekday name in the device locale, used for the labels of days two to five.
     */
    val dayOfWeekFormat = SimpleDateFormat("EEE", Locale.getDefault())
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fillInViews()
        // ViewModelProviders.of(this) uses this fragment's own ViewModelStore, so the same
        // instance is returned for as long as the fragment lives.
        myViewModel = ViewModelProviders.of(this).get(MyViewModel::class.java)
        Log.d("Weather", "viewModel?.forecast ${myViewModel?.forecast?.value}")
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, which
        // matters because every step below calls requireView(). Nothing is drawn when the
        // forecast, its list or the first entry's dateTime is null.
        myViewModel?.forecast?.observe(viewLifecycleOwner, Observer { forecast: Forecast? ->
            val dateTime = forecast?.forecast?.get(0)?.dateTime
            // The parsed instant is the base date for all five days; a string that does not match
            // dataTimeFormat makes parse throw.
            val date = dataTimeFormat.parse( dateTime ?: return@Observer )
            val cal =  Calendar.getInstance()
            // cal starts on the first entry's day and is moved forward one day before each later
            // section, so after the fifth section it points four days past date.
            cal.setTime(date)

            if(forecast != null){

                Glide.with(this)
                    .load(ForecastUtils.getWeatherImage( forecast.iconUrl ))
                    .into(requireView().findViewById<ImageView>(R.id.weather_tile_image_today))

                Log.d("Forecast", "${forecast.highC} ${forecast.lowC} ${forecast.highC+forecast.lowC}")
                // A preference value of false means Celsius. The value shown is the mean of the
                // high and the low: a high of 10 and a low of 4 show 7°C.
                requireView().findViewById<TextView>(R.id.weather_tile_temp_today).text = if(!Preferences.getTemperatureUnits(context!!)){
                        "${(forecast.highC+forecast.lowC)/2}°C"
                } else {
                    "${(forecast.highF+forecast.lowF)/2}°F"
                }
                // The tile starts with the first day's detail button selected.
                requireView().findViewById<TextView>(R.id.weather_tile_button_detaled_day1).requestFocus()
                requireView().findViewById<TextView>(R.id.weather_tile_button_detaled_day1).setOnClickListener {
                    // Each listener builds a fresh Calendar from date instead of reading cal,
                    // because cal has already moved to the fifth day by the time any click
                    // happens. The offset added, from 0 to 4, picks the button's day.
                    val cal1 =  Calendar.getInstance()
                    cal1.setTime(date)
                    onDetailsClickListener?.onDetailsClicked(cal1.time,ForecastUtils.getWederbyDate(cal1.time,forecast))
                }
                //second day
                cal.add(Calendar.DATE,1)
                // Weekday of date plus one day: if the first entry falls on a Monday, this label
                // shows Tue in an English locale.
                requireView().findViewById<TextView>(R.id.weather_tile_day2_day).text = dayOfWeekFormat.format(cal.time)
                requireView().findViewById<TextView>(R.id.weather_tile_button_detaled_day2).setOnClickListener {
                    val cal1 =  Calendar.getInstance()
                    cal1.setTime(date)
                    cal1.add(Calendar.DATE,1)
                    onDetailsClickListener?.onDetailsClicked(cal1.time,ForecastUtils.getWederbyDate(cal1.time,forecast))
                }
                // Collects the icon codes of every entry that getWederbyDate returns for this day,
                // and lets getWeatherImageWithPriority choose one drawable from them.
                val iconUrls2 = ForecastUtils.getWederbyDate(cal.time,forecast).map { e-> e.iconUrl }.toMutableList()
                // A null result leaves the image view as it was.
                ForecastUtils.getWeatherImageWithPriority(iconUrls2)?.let { it1 ->
                    requireView().findViewById<ImageView>(R.id.weather_tile_image_day2).setImageResource(
                        it1
                    )
                }
                //third day
                cal.add(Calendar.DATE,1)
                requireView().findViewById<TextView>(R.id.weather_tile_day3_day).text = dayOfWeekFormat.format(cal.time)
                requireView().findViewById<TextView>(R.id.weather_tile_button_detaled_day3).setOnClickListener {
                    val cal1 =  Calendar.getInstance()
                    cal1.setTime(date)
                    cal1.add(Calendar.DATE,2)
                    onDetailsClickListener?.onDetailsClicked(cal1.time,ForecastUtils.getWederbyDate(cal1.time,forecast))
                }
                val iconUrls3 = ForecastUtils.getWederbyDate(cal.time,forecast).map { e-> e.iconUrl }.toMutableList()
                ForecastUtils.getWeatherImageWithPriority(iconUrls3)?.let { it1 -> requireView().findViewById<ImageView>(
                    R.id.weather_tile_image_day3).setImageResource(
                    it1
                ) }
                //fourth day
                cal.add(Calendar.DATE,1)
                requireView().findViewById<TextView>(R.id.weather_tile_day4_day).text = dayOfWeekFormat.format(cal.time)
                requireView().findViewById<TextView>(R.id.weather_tile_button_detaled_day4).setOnClickListener {
                    val cal1 =  Calendar.getInstance()
                    cal1.setTime(date)
                    cal1.add(Calendar.DATE,3)
                    onDetailsClickListener?.onDetailsClicked(cal1.time,ForecastUtils.getWederbyDate(cal1.time,forecast))
                }
                val iconUrls4 = ForecastUtils.getWederbyDate(cal.time,forecast).map { e-> e.iconUrl }.toMutableList()
                ForecastUtils.getWeatherImageWithPriority(iconUrls4)?.let { it1 -> requireView().findViewById<ImageView>(
                    R.id.weather_tile_image_day4).setImageResource(
                    it1
                ) }
                //fifth day
                cal.add(Calendar.DATE,1)
                requireView().findViewById<TextView>(R.id.weather_tile_day5_day).text = dayOfWeekFormat.format(cal.time)
                requireView().findViewById<TextView>(R.id.weather_tile_button_detaled_day5).setOnClickListener {
                    val cal1 =  Calendar.getInstance()
                    cal1.setTime(date)
                    cal1.add(Calendar.DATE,4)
                    onDetailsClickListener?.onDetailsClicked(cal1.time,ForecastUtils.getWederbyDate(cal1.time,forecast))
                }
                val iconUrls5 = ForecastUtils.getWederbyDate(cal.time,forecast).map { e-> e.iconUrl }.toMutableList()
                ForecastUtils.getWeatherImageWithPriority(iconUrls5)?.let { it1 -> requireView().findViewById<ImageView>(
                    R.id.weather_tile_image_day5).setImageResource(
                    it1
                ) }

              }
        })
        super.onResume()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Sets the same localized detail text on all five buttons. It needs the view to exist, since
     * it uses requireView().
     */
    private fun fillInViews() {
        requireView().findViewById<TextView>(R.id.weather_tile_button_detaled_day1).text =  StringManager.getLocalizedValue(resources.getString(R.string.detaled), requireContext())
        requireView().findViewById<TextView>(R.id.weather_tile_button_detaled_day2).text =  StringManager.getLocalizedValue(resources.getString(R.string.detaled), requireContext())
        requireView().findViewById<TextView>(R.id.weather_tile_button_detaled_day3).text =  StringManager.getLocalizedValue(resources.getString(R.string.detaled), requireContext())
        requireView().findViewById<TextView>(R.id.weather_tile_button_detaled_day4).text =  StringManager.getLocalizedValue(resources.getString(R.string.detaled), requireContext())
        requireView().findViewById<TextView>(R.id.weather_tile_button_detaled_day5).text =  StringManager.getLocalizedValue(resources.getString(R.string.detaled), requireContext())
    }
    /**
     * Layout holding every view id this fragment looks up.
     */
    override fun getResId(): Int {
        return R.layout.weather_fragment
    }

    /**
     * Host callback that receives the chosen day and the forecast entries that getWederbyDate
     * returns for that day.
     */
    interface OnDetailsClickListener{
        fun onDetailsClicked(date: Date, forecastX: List<ForecastX>)
    }
    /**
     * Pattern for the forecast's dateTime strings. It is declared after its use, but it is
     * initialized with the instance, before any observer can run.
     */
    val dataTimeFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault())
}
