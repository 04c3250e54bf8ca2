package com.bradabex.viggoandroidtvlauncher.model.weather_five_days

data class ForecastX(
    val Condition: String,
    val DateTime: String,
    val IconUrl: String,
    val TemperatureC: Int,
    val TemperatureF: Int
)
