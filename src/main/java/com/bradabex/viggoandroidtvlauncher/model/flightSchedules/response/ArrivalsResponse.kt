/*
 * Reads an arrivals reply where airport_schedule is typed as ArrivalSchedule, unlike
 * AirportsResponse, where the same key is an untyped Any list.
 */
package com.bradabex.viggoandroidtvlauncher.model.flightSchedules.response

import com.google.gson.annotations.SerializedName

data class ArrivalsResponse(
    @SerializedName("airport_schedule") val airportSchedule: List<ArrivalSchedule>?,
    @SerializedName("airports") val airports: List<AirportResponse>?,
    @SerializedName("business_unit") val businessUnit: String?,
    @SerializedName("selected_airport") val selectedAirport: AirportResponse?,
    @SerializedName("type") val type: String?
)
