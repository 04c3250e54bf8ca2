/*
 * Holds one outgoing flight; as a plain class, unlike Arrival, two instances compare by identity.
 */
package com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem

class Departure(
    val departureTime : Long,
    val arrivalTime : Long,
    val airline: String,
    val destinationCity : String,
    val destination: String,
    val flight: String
): ListItem
