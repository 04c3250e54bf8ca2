/*
 * Describes one arrival row from the schedule JSON, where every time and place is kept as a raw
 * string and nothing is parsed into dates or numbers.
 */
package com.bradabex.viggoandroidtvlauncher.model.flightSchedules.response

import com.google.gson.annotations.SerializedName

/**
 * The JSON key ident is read into the property flight, so Kotlin code must use flight, while the
 * JSON still uses ident.
 */
data class ArrivalSchedule(
    @SerializedName("actualdeparturetime") val actualDepartureTime: String?,
    @SerializedName("aircrafttype") val aircraftType: String?,
    @SerializedName("airline") val airline: String?,
    @SerializedName("destination") val destination: String?,
    @SerializedName("destinationCity") val destinationCity: String?,
    @SerializedName("destinationName") val destinationName: String?,
    @SerializedName("en_route") val enRoute: String?,
    @SerializedName("estimatedarrivaltime") val estimatedArrivalTime: String?,
    @SerializedName("filed_departuretime") val filedDepartureTime: String?,
    @SerializedName("ident") val flight: String?,
    @SerializedName("origin") val origin: String?,
    @SerializedName("originCity") val originCity: String?,
    @SerializedName("originName") val originName: String?
)
