/*
 * Shows a list of forecast entries, each as a forecast_item row with a weather icon, a temperature
 * and a time. The icon is loaded through Glide from the value that ForecastUtils derives from the
 * entry's iconUrl. The temperature unit follows a stored preference that is read on every bind.
 * The time string is parsed and reformatted with the two formatters the adapter holds.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.ForecastX
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.utilities.ForecastUtils
import java.text.SimpleDateFormat
import java.util.Locale

class ForecastAdapter(
    private val forecastX: List<ForecastX>,
    private val context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val dataTimeFormat = SimpleDateFormat("yyyy-MM-dd H:mm:ss+ss", Locale.getDefault())
    val timeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        return ForecastViewHolder(
            LayoutInflater.from(p0.context).inflate(
                R.layout.forecast_item, p0, false
            )
        )
    }

    override fun getItemCount(): Int {
        return forecastX.size
    }

    override fun onBindViewHolder(p0: RecyclerView.ViewHolder, p1: Int) {
        // The adapter is typed to the base ViewHolder, so this cast depends on onCreateViewHolder
        // returning a ForecastViewHolder.
        val holder = p0 as ForecastViewHolder

        Glide.with(holder.image).load(ForecastUtils.getWeatherImage(forecastX[p1].iconUrl))
            .into(holder.image)
        // true selects Fahrenheit and any other result gives Celsius, each with the degree sign
        // appended, so 21 becomes "21°C".
        when (Preferences.getTemperatureUnits(context)){
            true -> {
                holder.temp.text = forecastX[p1].temperatureF.toString()+"\u00B0F"
            }
            else -> {
                holder.temp.text = forecastX[p1].temperatureC.toString()+"\u00B0C"
            }
        }
        // The time is shown on a 12-hour clock with the default locale's marker, so a 14:05
        // reading appears as 02:05 PM in English; parse throws when the string does not match
        // dataTimeFormat.
        holder.time.text = timeFormat.format(dataTimeFormat.parse(forecastX[p1].dateTime))
    }

    /**
     * The three views are looked up once here, so each bind only sets their content.
     */
    class ForecastViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.forecast_item_image)
        val time: TextView = view.findViewById(R.id.forecast_item_time)
        val temp: TextView = view.findViewById(R.id.forecast_item_temp)
    }
}
