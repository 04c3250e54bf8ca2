/*
 * Declares the suspend backend calls for flight schedules and the shop, returning domain types
 * instead of API responses. Each method mirrors the BradabexApiInterface endpoint of the same name
 * and takes its query values. createOrder adds a status that the API's createOrder has no
 * parameter for.
 */
package com.bradabex.viggoandroidtvlauncher.network

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrder
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.Provider
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.ConfirmOrderRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.CreateOrderRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.CreateOrderResponse
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Airport
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Arrival
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Departure

/**
 * Backend data for the use cases, as domain models. BradabexRepositoryImpl maps the API responses.
 */
abstract class BradabexRepository {

    abstract suspend fun getAirports(apiKey: String): List<Airport>

    abstract suspend fun getDepartures(apiKey: String, airport: String): List<Departure>

    abstract suspend fun getArrivals(apiKey: String, airport: String): List<Arrival>

    /**
     * The endpoint behind this answers a list, but here the result is a single optional Provider.
     */
    abstract suspend fun getProviders(businessUnit: String): Provider?

    abstract suspend fun createOrder(
        businessUnit: String,
        roomNumber: String,
        status: Int,
        createOrderRequest: CreateOrderRequest
    ): ConfirmOrder

    /**
     * Unlike the other methods, this one returns the API's CreateOrderResponse itself, not a
     * domain model.
     */
    abstract suspend fun confirmOrder(
        orderPk: Int,
        apiKey: String,
        roomNumber: String,
        confirmOrder: ConfirmOrderRequest
    ): CreateOrderResponse
}
