/*
 * Holds one airport's codes, position, timezone and country data, plus the arrivals and departures
 * lists that carry its schedules.
 */
package com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain

data class Airport(
    val id:Int,
    val name:String,
    val iata:String,
    val icao:String,
    val latitude:Double,
    val longitude:Double,
    val altitude:Double,
    val timezone:String,
    val dst:String,
    val country:String,
    val city:String,
    val isCurrent:Boolean,
    val arrivals: List<Arrival>,
    val departures: List<Departure>
)
