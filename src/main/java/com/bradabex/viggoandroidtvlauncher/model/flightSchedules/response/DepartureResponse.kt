/*
 * Gson parses a departures JSON response into this class, taking each snake_case key named in
 * SerializedName.
 */
package com.bradabex.viggoandroidtvlauncher.model.flightSchedules.response

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so readers must handle keys absent from the JSON.
 */
data class DepartureResponse
    (
    @SerializedName("business_unit") val businessUnit: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("selected_airport") val selectedAirport: AirportResponse?,
    @SerializedName("airports") val airports: List<AirportResponse>?,
    @SerializedName("airport_schedule") val airportSchedule: List<DepartureSchedule>?,
)
