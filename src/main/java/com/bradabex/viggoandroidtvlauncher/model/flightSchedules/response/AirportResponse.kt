/*
 * Describes one airport as Gson reads it from the flight schedule JSON, with its location, time
 * zone and, when present, its arrival and departure lists.
 */
package com.bradabex.viggoandroidtvlauncher.model.flightSchedules.response

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable because Gson sets a missing JSON key to null instead of failing, so
 * callers must check each value.
 */
data class AirportResponse(
    @SerializedName("id") val id: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("iata") val iata: String?,
    @SerializedName("icao") val icao: String?,
    @SerializedName("latitude") val latitude: Double?,
    @SerializedName("longitude") val longitude: Double?,
    @SerializedName("altitude") val altitude: Double?,
    @SerializedName("timezone") val timezone: String?,
    @SerializedName("dst") val dst: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("arrivals") val arrivals: List<ArrivalSchedule>?,
    @SerializedName("departures") val departures: List<DepartureSchedule>?
)
