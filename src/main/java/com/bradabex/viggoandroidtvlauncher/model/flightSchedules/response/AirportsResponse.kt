/*
 * Holds the selected airport, the list of all airports and a schedule list typed as Any, whose
 * elements Gson leaves as generic maps and primitives.
 */
package com.bradabex.viggoandroidtvlauncher.model.flightSchedules.response

import com.google.gson.annotations.SerializedName

data class AirportsResponse(
    @SerializedName("business_unit") val businessUnit: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("selected_airport") val selectedAirport: AirportResponse?,
    @SerializedName("airport_schedule") val airportSchedule: List<Any>?,
    @SerializedName("airports") val airports: List<AirportResponse>?
)
