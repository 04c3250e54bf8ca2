/*
 * Builds a CreateOrderRequest from a list of ProviderProduct items, posts it with
 * BradabexRepository.createOrder and returns the resulting ConfirmOrder, the same type
 * ConfirmOrderUseCase.execute accepts. Each product becomes one Line carrying its options, and
 * every price and total is divided by 100f before sending.
 */
package com.bradabex.viggoandroidtvlauncher.usecase

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrder
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderProduct
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.CreateOrderRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.Line
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.OptionPk
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.OptionRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.ProductPk
import com.bradabex.viggoandroidtvlauncher.network.BradabexRepository

class CreateOrderUseCase(private val apiRepository: BradabexRepository) {

    /**
     * A null order still sends a request, with an empty lines list. status is passed both to
     * createOrder directly and inside the request body.
     */
    suspend fun execute(
        businessUnit: String,
        roomNumber: String,
        total: Int,
        totalWithCharges: Int,
        status: Int,
        paymentOption: Int,
        deliveryTime: Int,
        order: List<ProviderProduct>?
    ): ConfirmOrder {
        val lines = ArrayList<Line>()
        order?.forEach {
            // Inside the options loop below, it refers to the option, not the product; each option
            // price is scaled, e.g. 150 becomes 1.5.
            val optionRequest = ArrayList<OptionRequest>()
            // Options without a pk are sent with -1
            it.options.forEach { optionRequest.add(OptionRequest(OptionPk(it.pk ?: -1), it.name, it.price / 100f)) }
            lines.add(
                Line(
                    comment = it.comment,
                    options = optionRequest,
                    price = it.price / 100f,
                    product = ProductPk(it.id),
                    productTitle = it.name,
                    quantity = it.quantity
                )
            )
        }
        // total 2500 and totalWithCharges 2750 are sent as 25.0 and 27.5.
        return apiRepository.createOrder(
            businessUnit,
            roomNumber,
            status,
            CreateOrderRequest(
                total = total / 100f,
                totalWithCharges = totalWithCharges / 100f,
                paymentOption = paymentOption,
                deliveryTime = deliveryTime,
                status = status,
                lines = lines
            )
        )
    }
}
