/*
 * Maps weather icon URLs to drawable resources and selects forecast entries for a day. Icon codes
 * are read from a fixed position at the end of each URL. getWeatherImageWithPriority scans a list
 * for cloud or precipitation codes before falling back to the most repeated URL, and
 * getWederbyDate filters a forecast by weekday.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.util.Log

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.Forecast
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.ForecastX

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object ForecastUtils {
    /**
     * One shared formatter for forecast entry timestamps; parse throws ParseException on any other
     * format.
     */
    val dataTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    fun getWeatherImage( imageUrl:String):Int?{
        // Takes the three characters just before a four-character suffix, so ".../10d.png" gives
        // "10d"; URLs shorter than seven characters throw, and unknown codes map to null.
        val id = imageUrl.substring(imageUrl.length - 7,imageUrl.length - 4)
        var image = when(id) {

            "01d" -> {
                R.drawable.ic_day_clear_sky;
            }
            "01n" -> {
                R.drawable.ic_night_clear_sky;
            }
            "02d" -> {
                R.drawable.ic_day_few_clouds;
            }
            "02n" -> {
                R.drawable.ic_night_few_clouds;
            }
            "03d" -> {
                R.drawable.ic_day_scattered_clouds;
            }
            "03n" -> {
                R.drawable.ic_night_scattered_clouds;
            }
            "04d" -> {
                R.drawable.ic_day_broken_clouds;
            }
            "04n" -> {
                R.drawable.ic_night_broken_clouds;
            }
            "09d" -> {
                R.drawable.ic_day_shower_rain;
            }
            "09n" -> {
                R.drawable.ic_night_shower_rain;
            }
            "10d" -> {
                R.drawable.ic_day_rain;
            }
            "10n" -> {
                R.drawable.ic_night_rain;
            }
            "11d" -> {
                R.drawable.ic_day_thunderstorm;
            }
            "11n" -> {
                R.drawable.ic_night_thunderstorm;
            }
            "13d" -> {
                R.drawable.ic_day_snow;
            }
            "13n" -> {
                R.drawable.ic_night_snow;
            }
            "50d" -> {
                R.drawable.ic_day_mist;
            }
            "50n" -> {
                R.drawable.ic_night_mist;
            }
            else -> null
        }
        return image

    }
    // Clouds and precipitation take precedence; otherwise the most frequent icon is used.
    fun getWeatherImageWithPriority( imageUrls:List<String>):Int?{
        // An empty list throws here; the first URL is the fallback when no URL repeats.
        var rating = imageUrls[0]
        var maxrating = imageUrls[0]
        for ( image in imageUrls) {
            val id = image.substring(image.length - 7, image.length - 4)
            // Returns on the first URL, in list order, carrying one of these codes, always with
            // the day variant of the icon.
            when(id) {
                "04d", "04n" -> {
                    return R.drawable.ic_day_broken_clouds;
                }
                "09d", "09n" -> {
                    return R.drawable.ic_day_shower_rain;
                }
                "10d", "10n" -> {
                    return R.drawable.ic_day_rain;
                }
                "11d", "11n" -> {
                    return R.drawable.ic_day_thunderstorm;
                }
                "13d", "13n" -> {
                    return R.drawable.ic_day_snow;
                }
            }

        }
        // Counting compares against indices 1 to the end, so in [A, B, B] the B at index 1 scores
        // 2 (itself and its twin), beating the starting maximum of 1; ties keep the earlier
        // winner.
        var maxCount:Int = 1
        for ( i in 0 until imageUrls.size-1){
            val ch= imageUrls[i]
            var count:Int  = 0
            for ( y in 1 until imageUrls.size){
                if ( ch == imageUrls[y]) count++
            }
            if ( count > maxCount) { maxCount = count ; rating = ch  }
        }
        return getWeatherImage(rating)

    }
    fun getWederbyDate(date: Date, forecast:Forecast):List<ForecastX>{
        val retList = mutableListOf<ForecastX>()
        val cal1 = Calendar.getInstance();
        val cal2 = Calendar.getInstance();
        cal1.setTime(date)
        forecast.forecast.forEach{
            cal2.setTime(dataTimeFormat.parse(it.dateTime))
            Log.d("ForecastUlils", " cal1.time = ${cal1.time} cal2.time = ${cal2.time}")
            // Only the weekday is compared, not the full date, so entries from another week with
            // the same weekday also match.
            if (  cal1.get(Calendar.DAY_OF_WEEK) == cal2.get(Calendar.DAY_OF_WEEK) )
                retList.add(it)
            }
        return retList
    }
}
