/*
 * Holds one incoming flight; as a data class it compares by field values, and ListItem lets
 * ListItem-typed lists hold it.
 */
package com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem

data class Arrival(
    val estimatedArrivalTime : Long,
    val filedDepartureTime : Long,
    val airline : String,
    val arrivalsFrom : String,
    val origin :String,
    val flight : String
): ListItem
