package com.bradabex.viggoandroidtvlauncher.model.weather_five_days

import com.google.gson.annotations.SerializedName

data class Forecast(
        @SerializedName("CityName")
        val CityName: String,
        @SerializedName("Condition")
        val Condition: String,
        @SerializedName("Forecast")
        val Forecast: List<ForecastX>,
        @SerializedName("HighC")
        val HighC: Int,
        @SerializedName("HighF")
        val HighF: Int,
        @SerializedName("IconUrl")
        val IconUrl: String,
        @SerializedName("LowC")
        val LowC: Int,
        @SerializedName("LowF")
        val LowF: Int,
        var CityNameLocale: String? = null
)
