/*
 * Weather forecast tile whose tile hooks are empty; its work happens in backReplace. That method
 * reads the current forecast from DataManager and animates the tile to one constraint layout. It
 * then writes a header with the city and the forecast's first day, and places a
 * WeatherTileFragment in the forecast content area through the supplied FragmentManager. When that
 * fragment reports a details click, the listener swaps in a DetaledWeatherFragment, animates to a
 * second layout and rewrites the header for the clicked date. Both header updates share the
 * calendar created in backReplace, and the tile's layout must already contain the view ids it
 * looks up.
 */
package com.bradabex.viggoandroidtvlauncher.view

import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.transition.TransitionManager

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.fragment.DetaledWeatherFragment
import com.bradabex.viggoandroidtvlauncher.fragment.WeatherTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.ForecastX
import com.bradabex.viggoandroidtvlauncher.`object`.Point
import com.bradabex.viggoandroidtvlauncher.`object`.Tile

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@Deprecated("Delete this class after project refactoring. ForecastTileTileFragment is newer")
class BradabexTileForecast
constructor(
    context: Context, tile: Tile?, size: Point?,
    location: Point?, private val fragmentManager: FragmentManager
) : BradabexTileView(context, tile, size, location) {
    // Pattern for the dateTime strings of forecast entries; parse throws ParseException on text
    // that does not match it.
    val dataTimeFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault())

    // The tile hooks are left empty, and getSubViews reports no subviews by returning null.
    override fun simulateBuyClick(view: View?) {
    }

    override fun getSubViews(): Array<TextView>? {
        return null
    }

    override fun initView() {
    }

    override fun loadView() {
    }

    override fun loadAnimGif(path: String?) {
    }

    var root: View? = null

    // Returning false leaves back presses unconsumed by this tile.
    override fun HandleBackPressed(): Boolean {
        return false
    }

    @Deprecated("Working implementation in ForecastTileTileFragment class")
    fun backReplace() {
        Log.d("BradabexTileForecast", "Deprecated backReplace()")
        val value = DataManager.forecast.value

        // Everything below runs only when a forecast with a city name is loaded; otherwise the
        // call does nothing.
        value?.cityName?.let { cityName ->

            val calendar = Calendar.getInstance()
            calendar.time = dataTimeFormat.parse(DataManager.forecast?.value?.forecast?.get(0)?.dateTime)

            SimpleDateFormat("MMM", Locale.getDefault()).format(calendar.time)

            val constraintSet = ConstraintSet()
            constraintSet.load(context, R.layout.layout_forecast_tile)
            val layout: ConstraintLayout = findViewById(R.id.constraintLayout)
            // The transition must start before the new constraint set is applied, so that the
            // change animates from the current positions.
            TransitionManager.beginDelayedTransition(layout)
            val clr = findViewById<ConstraintLayout>(R.id.forecast_root)
            clr.setConstraintSet(constraintSet)
            // The header is the city, then the first entry's time as a relative day at day
            // resolution (for example "Today" or "Tomorrow"), then the weekday, month and day in
            // parentheses.
            val string = cityName + ", " + DateUtils.getRelativeTimeSpanString(
                    calendar.time.time,
                    Date().time,
                    DateUtils.DAY_IN_MILLIS
            ) + "(" + SimpleDateFormat("EEE, MMM dd", Locale.getDefault()).format(calendar.time) + ")"

            val textView = findViewById<TextView>(R.id.weather_tile_location_today)
            textView.text = string
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()

            val fragment = WeatherTileFragment()


            fragment.onDetailsClickListener = object:WeatherTileFragment.OnDetailsClickListener {
                override fun onDetailsClicked(date: Date, forecastX: List<ForecastX>) {
                    // If the fragment is not attached, its fragmentManager is null and no details
                    // fragment is shown, but the layout and header below still change.
                    fragment.fragmentManager?.beginTransaction()?.let{ transaction->
                        transaction.replace(R.id.forecast_content, DetaledWeatherFragment().apply {
                            this@apply.date= date
                            this@apply.forecastX=forecastX
                        })?.commit()
                    }

                    // This reuses the calendar captured from backReplace, so after a click it
                    // holds the clicked date instead of the first forecast day.
                    calendar.time = date
                    val constraintSet1 = ConstraintSet()
                    constraintSet1.load(fragment.context, R.layout.layout_forecast_tile1)

                    val layout1: ConstraintLayout = findViewById(R.id.constraintLayout)
                    TransitionManager.beginDelayedTransition(layout1)

                    val clr1 = findViewById<ConstraintLayout>(R.id.forecast_root)
                    clr1.setConstraintSet(constraintSet1)

                    val string2 = cityName + ", " + DateUtils.getRelativeTimeSpanString(
                            calendar.time.time,
                            Date().time,
                            DateUtils.DAY_IN_MILLIS
                    ) + "(" + SimpleDateFormat("EEE, MMM dd", Locale.getDefault()).format(
                            calendar.time
                    ) + ")"

                    val textView1 = findViewById<TextView>(R.id.weather_tile_location_today)
                    textView1.text = string2

                    Log.d("forEvant", "focuse ${findFocus()?.javaClass?.simpleName}")
                    // Drops focus from whichever child held it before the swap.
                    findFocus()?.clearFocus()


                }

            }

            // Tagged "weather" so it can be found by tag; commit schedules the replace rather than
            // running it at once.
            transaction.replace(R.id.forecast_content, fragment, "weather").commit()
        }
    }



    @Deprecated("OnKeyDown. No implementation. delete it")
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    @Deprecated("No usage. Delete it")
    fun show() {
    }

    @Deprecated("NoUsage. Delete it")
    inner class ResizeAnimation(
            private val mView: View, private val mFromWidth: Float, private val mFromHeight: Float,
            private val mToWidth: Float, private val mToHeight: Float
    ) : Animation() {
    }

    // Logs every key event, then leaves dispatch to the default handling.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        Log.d("forEvant", "event $event")
        return super.dispatchKeyEvent(event)
    }

}
