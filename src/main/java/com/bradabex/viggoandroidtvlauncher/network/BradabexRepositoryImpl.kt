/*
 * Turns the flight-schedule and e-commerce API responses into the app's domain objects. Each
 * method makes one call on the API interface and walks the nullable lists in the response,
 * building fresh mutable lists level by level. Missing values become fixed fallbacks: -1 for ids
 * and numbers, an empty string for text, 0L for times and 0.0 for coordinates. Timestamps become
 * epoch milliseconds and money amounts become integer hundredths. The only shared state is the API
 * client; confirmOrder hands its response back without mapping.
 */
package com.bradabex.viggoandroidtvlauncher.network

import android.annotation.SuppressLint
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrder
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrderCharge
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrderLine
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrderLineOption
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrderOption
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrderProduct
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrderProductOption
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.Provider
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderCategory
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderCharge
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderOption
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderProduct
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.ConfirmOrderRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.CreateOrderRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.CreateOrderResponse
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.Currency
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Airport
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Arrival
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Departure
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Silences Android lint's SimpleDateFormat check for the formatters that the schedule methods
 * below construct.
 */
@SuppressLint("SimpleDateFormat")
class BradabexRepositoryImpl(
    val api: BradabexApiInterface
) : BradabexRepository() {

    /**
     * Maps the whole airport response in one pass, building each airport's own arrival and
     * departure lists so that schedules never mix between airports.
     */
    override suspend fun getAirports(apiKey: String): List<Airport> {
        // Each call makes its own formatter because SimpleDateFormat keeps mutable parse state, so
        // concurrent calls never share an instance. Times are read in the device's default time
        // zone.
        val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        val airports: MutableList<Airport> = mutableListOf()

        // A null airports list leaves the loop unrun, so the caller gets an empty list rather than
        // null.
        val returnedAirports = api.getAirports(apiKey).airports

        returnedAirports?.forEach { returnedAirport ->
            val arrivals: MutableList<Arrival> = mutableListOf()
            val departures: MutableList<Departure> = mutableListOf()

            // A timestamp with a "T" between date and time has the T replaced by a space to fit
            // the pattern. A null field gives 0L, but a non-null field that fails to parse throws
            // ParseException, which aborts the whole call. No partial list is returned.
            returnedAirport.arrivals?.forEach { returnedArrival ->
                val filedDepartureTime =
                    returnedArrival.filedDepartureTime?.replace("T", " ")
                        ?.let { dateTimeFormat.parse(it)?.time } ?: 0L

                val estimatedArrivalTime =
                    returnedArrival.estimatedArrivalTime?.replace("T", " ")
                        ?.let { dateTimeFormat.parse(it)?.time } ?: 0L

                val airline = returnedArrival.airline ?: ""
                val destinationCity = returnedArrival.destinationCity ?: ""
                val arrivalOrigin = returnedArrival.origin ?: ""
                val flight = returnedArrival.flight ?: ""

                // Arrival takes the estimated arrival time first and the filed departure time
                // second, which is the reverse of the order they are parsed in.
                arrivals.add(
                    Arrival(
                        estimatedArrivalTime,
                        filedDepartureTime,
                        airline,
                        destinationCity,
                        arrivalOrigin,
                        flight
                    )
                )
            }

            returnedAirport.departures?.forEach { returnedDeparture ->
                val departureTime = returnedDeparture.departureTime?.replace("T", " ")
                    ?.let { dateTimeFormat.parse(it)?.time } ?: 0L

                val arrivalTime =
                    returnedDeparture.arrivalTime?.replace("T", " ")
                        ?.let { dateTimeFormat.parse(it)?.time } ?: 0L

                val airline = returnedDeparture.airline ?: ""
                val originCity = returnedDeparture.destinationCity ?: ""
                val departureOrigin =
                    returnedDeparture.destination ?: ""
                val flight = returnedDeparture.flight ?: ""

                // Departure takes the departure time before the arrival time, the same order
                // getDepartures uses.
                departures.add(
                    Departure(
                        departureTime, arrivalTime, airline, originCity, departureOrigin, flight
                    )
                )
            }

            // -1 marks a missing id because it cannot collide with a real non-negative key.
            val id = returnedAirport.id ?: -1

            val name = returnedAirport.name ?: ""

            val iata = returnedAirport.iata ?: ""
            val icao = returnedAirport.icao ?: ""

            // A missing coordinate or altitude becomes 0.0, which is also a valid value, so a
            // missing position cannot be told apart from a real zero.
            val latitude = returnedAirport.latitude ?: 0.0
            val longitude = returnedAirport.longitude ?: 0.0
            val altitude = returnedAirport.altitude ?: 0.0

            val timeZone = returnedAirport.timezone ?: ""
            val dst = returnedAirport.dst ?: ""

            val country = returnedAirport.country ?: ""
            val city = returnedAirport.city ?: ""

            // Every airport is built with isCurrent false.
            airports.add(
                Airport(
                    id,
                    name,
                    iata,
                    icao,
                    latitude,
                    longitude,
                    altitude,
                    timeZone,
                    dst,
                    country,
                    city,
                    isCurrent = false,
                    arrivals,
                    departures
                )
            )
        }

        return airports
    }

    /**
     * Fetches one airport's departures, passing the airport string through unchanged, and maps
     * each entry with the same time and text fallbacks as getAirports.
     */
    override suspend fun getDepartures(apiKey: String, airport: String): List<Departure> {
        val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        val departures: MutableList<Departure> = mutableListOf()

        val returnedDepartures = api.getDepartures(apiKey, airport).airportSchedule

        returnedDepartures?.forEach {
            // Inside let, `it` is the reformatted time string and not the flight record, because
            // the inner lambda shadows the outer one.
            val departureTime = it.departureTime?.replace("T", " ")
                ?.let { dateTimeFormat.parse(it)?.time } ?: 0L

            val arrivalTime =
                it.arrivalTime?.replace("T", " ")
                    ?.let { dateTimeFormat.parse(it)?.time } ?: 0L

            val airline = it.airline ?: ""
            val destinationCity = it.destinationCity ?: ""
            val destination =
                it.destination ?: ""
            val flight = it.flight ?: ""

            departures.add(
                Departure(
                    departureTime, arrivalTime, airline, destinationCity, destination, flight
                )
            )
        }

        return departures
    }

    /**
     * Fetches one airport's arrivals. Here the city comes from originCity, and the times are
     * passed to Arrival estimated-first, as in getAirports.
     */
    override suspend fun getArrivals(apiKey: String, airport: String): List<Arrival> {
        val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        val arrivals: MutableList<Arrival> = mutableListOf()

        val returnedArrivals = api.getArrivals(apiKey, airport).airportSchedule

        returnedArrivals?.forEach { returnedArrival ->
            val filedDepartureTime = returnedArrival.filedDepartureTime?.replace("T", " ")
                ?.let { dateTimeFormat.parse(it)?.time } ?: 0L

            val estimatedArrivalTime = returnedArrival.estimatedArrivalTime?.replace("T", " ")
                ?.let { dateTimeFormat.parse(it)?.time } ?: 0L

            // A missing airline, city, origin or flight becomes an empty string, so the UI never
            // receives null text.
            val airline = returnedArrival.airline ?: ""
            val originCity = returnedArrival.originCity ?: ""
            val arrivalOrigin = returnedArrival.origin ?: ""
            val flight = returnedArrival.flight ?: ""

            arrivals.add(
                Arrival(
                    estimatedArrivalTime, filedDepartureTime, airline, originCity, arrivalOrigin, flight
                )
            )
        }

        return arrivals
    }

    /**
     * Only the first element of the response list is mapped into a Provider, and any further
     * elements are ignored. Charges and the nested categories are collected first, and the
     * Provider is assembled from them at the end.
     */
    override suspend fun getProviders(businessUnit: String): Provider? {
        var provider: Provider? = null

        val charges: MutableList<ProviderCharge> = mutableListOf()
        val categories: MutableList<ProviderCategory> = mutableListOf()

        val providers = api.getProviders(businessUnit)

        val returnedCategories = providers.firstOrNull() ?: null
        // This one currency is copied into every product below, so products cannot carry a
        // currency of their own.
        val returnedCurrency = returnedCategories?.currency

        // Amounts are converted to integer hundredths
        returnedCategories?.charge_list?.forEach { returnedCharge ->
            val id = returnedCharge.id ?: -1

            val title = returnedCharge.title ?: ""
            val info = returnedCharge.info ?: ""

            // Amounts become integer hundredths, rounded to the nearest: 1.15 becomes 115. -1
            // marks a missing amount, so it stays distinct from a real zero.
            val threshold = returnedCharge.threshold_amount?.times(100)?.roundToInt() ?: -1
            val charge = returnedCharge.charge?.times(100)?.roundToInt() ?: -1
            // A missing service provider id falls back to -1 like every other id here.
            val serviceProvider = returnedCharge.service_provider ?: -1

            charges.add(ProviderCharge(id, title, info, threshold, charge, serviceProvider))
        }

        // Categories, their products and those products' options are rebuilt in three nested
        // loops. Each level gets fresh lists, and a null list at any level simply yields an empty
        // one.
        returnedCategories?.categories?.forEach { returnCategory ->
            val products: MutableList<ProviderProduct> = mutableListOf()

            returnCategory.product_list?.forEach { returnProduct ->
                val options: MutableList<ProviderOption> = mutableListOf()

                returnProduct.option_list?.forEach { returnOption ->
                    val optionPrice = returnOption.price?.times(100)?.roundToInt() ?: -1

                    options.add(
                        ProviderOption(
                            returnOption.id ?: -1,
                            optionPrice,
                            returnOption.name ?: "",
                            returnOption.description ?: "",
                        )
                    )
                }

                val price = returnProduct.price?.times(100)?.roundToInt() ?: -1


                // The second argument and the last two (an empty string and 1) are constants here
                // and are not read from the response.
                products.add(
                    ProviderProduct(
                        returnProduct.id ?: -1,
                        -1,
                        returnProduct.name ?: "",
                        returnProduct.description ?: "",
                        returnProduct.image_url ?: "",
                        returnProduct.category ?: arrayListOf(),
                        options,
                        price,
                        returnedCurrency ?: Currency("", ""),
                        returnProduct.service_provider ?: -1,
                        "",
                        1
                    )
                )
            }

            categories.add(
                ProviderCategory(
                    returnCategory.id ?: -1,
                    returnCategory.name ?: "",
                    returnCategory.description ?: "",
                    returnCategory.parent ?: -1,
                    returnCategory.service_provider ?: -1,
                    products
                )
            )
        }

        // No provider is returned when the response list is empty
        if (returnedCategories != null) {
            // The provider-level currency is read again here with the same empty fallback, so it
            // matches the value given to each product.
            provider = Provider(
                returnedCategories.id ?: -1,
                returnedCategories.name ?: "",
                returnedCategories.description ?: "",
                returnedCategories.logo ?: "",
                returnedCategories.emails ?: "",
                returnedCategories.business_unit ?: -1,
                charges,
                returnedCategories.currency ?: Currency("", ""),
                categories
            )
        }

        return provider
    }

    /**
     * Sends the order request, then maps the response into a ConfirmOrder, converting every amount
     * to hundredths and every missing id or count to -1.
     */
    override suspend fun createOrder(
        businessUnit: String,
        roomNumber: String,
        status: Int,
        createOrderRequest: CreateOrderRequest
    ): ConfirmOrder {
        // Any failure of this call propagates out of the suspend function before any mapping
        // starts.
        val createOrderResponse = api.createOrder(businessUnit, roomNumber, createOrderRequest)

        var order: ConfirmOrder

        val lines: MutableList<ConfirmOrderLine> = mutableListOf()
        val charges: MutableList<ConfirmOrderCharge> = mutableListOf()
        val includedCharges: MutableList<ConfirmOrderCharge> = mutableListOf()

        // all_charges and included_charges share one shape and are mapped identically, but they
        // land in separate lists that keep their own order.
        val returnCharges = createOrderResponse.all_charges
        val returnIncludedCharges = createOrderResponse.included_charges
        val returnLines = createOrderResponse.lines

        returnLines?.forEach { line ->

            val productOptions: MutableList<ConfirmOrderProductOption> = mutableListOf()
            val orderOptions: MutableList<ConfirmOrderLineOption> = mutableListOf()

            // If a line has no product, the ConfirmOrderProduct below is still built, with every
            // field at its fallback and an empty option list.
            val returnProduct = line.product

            returnProduct?.options?.forEach { productOption ->
                productOptions.add(
                    ConfirmOrderProductOption(
                        productOption.pk ?: -1,
                        productOption.name ?: "",
                        productOption.description ?: "",
                        productOption?.price?.times(100)?.roundToInt() ?: -1
                    )
                )
            }

            // Each chosen option keeps two prices: its own line-level price and the catalogue
            // price of the nested option. If the nested option is null, its name, pk, description
            // and price all fall back together.
            line.options?.forEach { returnOption ->
                val orderOption = ConfirmOrderOption(
                    returnOption.option?.name ?: "",
                    returnOption.option?.pk ?: -1,
                    returnOption.option?.description ?: "",
                    returnOption.option?.price?.times(100)?.roundToInt() ?: -1
                )

                orderOptions.add(
                    ConfirmOrderLineOption(
                        returnOption.id ?: -1,
                        returnOption.comment ?: "",
                        returnOption.price?.times(100)?.roundToInt() ?: -1,
                        returnOption.order_line ?: -1,
                        orderOption
                    )
                )
            }

            val orderProduct = ConfirmOrderProduct(
                returnProduct?.pk ?: -1,
                returnProduct?.name ?: "",
                returnProduct?.description ?: "",
                returnProduct?.price?.times(100)?.roundToInt() ?: -1,
                returnProduct?.image_url ?: "",
                productOptions
            )

            // total_price is copied from the response and not computed from price and quantity.
            // For example, a price of 3.5 becomes 350, while the reported total becomes a separate
            // hundredths value.
            lines.add(
                ConfirmOrderLine(
                    line.pk ?: -1,
                    line.order ?: -1,
                    line.price?.times(100)?.roundToInt() ?: -1,
                    line.quantity ?: -1,
                    line.comment ?: "",
                    orderOptions,
                    orderProduct,
                    line.total_price?.times(100)?.roundToInt() ?: -1
                )
            )
        }

        // Each charge's threshold and amount both become hundredths, with -1 when missing.
        returnCharges?.forEach { charge ->
            charges.add(
                ConfirmOrderCharge(
                    charge.id ?: -1,
                    charge.title ?: "",
                    charge.info ?: "",
                    charge.threshold_amount?.times(100)?.roundToInt() ?: -1,
                    charge.charge?.times(100)?.roundToInt() ?: -1,
                    charge.service_provider ?: -1
                )
            )
        }

        returnIncludedCharges?.forEach { returnCharge ->
            includedCharges.add(
                ConfirmOrderCharge(
                    returnCharge.id ?: -1,
                    returnCharge.title ?: "",
                    returnCharge.info ?: "",
                    returnCharge.threshold_amount?.times(100)?.roundToInt() ?: -1,
                    returnCharge.charge?.times(100)?.roundToInt() ?: -1,
                    returnCharge.service_provider ?: -1
                )
            )
        }

        // The order date stays the response's raw string and is not parsed, unlike the flight
        // times. Both totals are converted to hundredths.
        order = ConfirmOrder(
            createOrderResponse.pk ?: -1,
            createOrderResponse.business_unit ?: -1,
            createOrderResponse.operational_unit ?: -1,
            createOrderResponse.guest ?: "",
            createOrderResponse.total?.times(100)?.roundToInt() ?: -1,
            createOrderResponse.total_with_charges?.times(100)?.roundToInt() ?: -1,
            createOrderResponse.date ?: "",
            createOrderResponse.status ?: -1,
            createOrderResponse.payment_option ?: -1,
            createOrderResponse.delivery_time ?: -1,
            charges,
            includedCharges,
            lines
        )

        return order
    }

    /**
     * Passes its arguments straight to the API and returns the raw response with no mapping or
     * fallbacks.
     */
    override suspend fun confirmOrder(
        orderPk: Int,
        apiKey: String,
        roomNumber: String,
        confirmOrder: ConfirmOrderRequest
    ): CreateOrderResponse {
        return api.confirmOrder(orderPk, apiKey, roomNumber, confirmOrder)
    }
}
