/*
 * Gson fills one departure row per instance from the airport_schedule array of DepartureResponse,
 * using the SerializedName keys rather than the property names.
 */
package com.bradabex.viggoandroidtvlauncher.model.flightSchedules.response

import com.google.gson.annotations.SerializedName

/**
 * The key ident fills flight while actual_ident stays separate; times arrive as unparsed strings,
 * and only the three cabin seat counts are integers.
 */
data class DepartureSchedule
    (
    @SerializedName("origin") val origin: String?,
    @SerializedName("ident") val flight: String?,
    @SerializedName("airline") val airline: String?,
    @SerializedName("actual_ident") val actualIdent: String?,
    @SerializedName("arrivaltime") val arrivalTime: String?,
    @SerializedName("departuretime") val departureTime: String?,
    @SerializedName("aircrafttype") val aircraftType: String?,
    @SerializedName("destinationName") val destinationName: String?,
    @SerializedName("destinationCity") val destinationCity: String?,
    @SerializedName("destination") val destination: String?,
    @SerializedName("en_route") val enRoute: String?,
    @SerializedName("meal_service") val mealService: String?,
    @SerializedName("seats_cabin_business") val seatsCabinBusiness: Int?,
    @SerializedName("seats_cabin_coach") val seatsCabinCoach: Int?,
    @SerializedName("seats_cabin_first") val seatsCabinFirst: Int?,
)
