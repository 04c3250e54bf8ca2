/*
 * Gson model of one forecast entry, holding its condition, date-time text, icon URL and
 * temperatures in both Celsius and Fahrenheit.
 */
package com.bradabex.viggoandroidtvlauncher.model.weather_five_days

import com.google.gson.annotations.SerializedName

data class ForecastX(
    @SerializedName("Condition")
    val condition: String,
    @SerializedName("DateTime")
    val dateTime: String,
    @SerializedName("IconUrl")
    val iconUrl: String,
    @SerializedName("TemperatureC")
    val temperatureC: Int,
    @SerializedName("TemperatureF")
    val temperatureF: Int
)
