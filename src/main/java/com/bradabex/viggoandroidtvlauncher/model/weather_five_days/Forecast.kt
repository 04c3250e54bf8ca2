/*
 * Gson model of a multi-day weather reply: the city, the current condition with its high and low
 * temperatures in Celsius and Fahrenheit, an icon URL, and a list of per-entry ForecastX items.
 */
package com.bradabex.viggoandroidtvlauncher.model.weather_five_days

import com.google.gson.annotations.SerializedName

/**
 * cityNameLocale has no SerializedName and is a nullable var, so it can be filled in after
 * parsing.
 */
data class Forecast(
        @SerializedName("CityName")
        val cityName: String,
        @SerializedName("Condition")
        val condition: String,
        @SerializedName("Forecast")
        val forecast: List<ForecastX>,
        @SerializedName("HighC")
        val highC: Int,
        @SerializedName("HighF")
        val highF: Int,
        @SerializedName("IconUrl")
        val iconUrl: String,
        @SerializedName("LowC")
        val lowC: Int,
        @SerializedName("LowF")
        val lowF: Int,
        var cityNameLocale: String? = null
)
