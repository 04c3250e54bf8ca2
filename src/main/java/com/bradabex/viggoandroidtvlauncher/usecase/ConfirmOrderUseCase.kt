/*
 * Turns a ConfirmOrder domain object into a ConfirmOrderRequest, sends it through
 * BradabexRepository.confirmOrder and returns the repository's CreateOrderResponse. execute walks
 * each order line, converting its product options and its chosen line options, then converts the
 * all_charges and included_charges lists, and finally assembles the request body. Every price,
 * charge, threshold and total field is divided by 100f on the way out. The class keeps no state
 * besides the repository, so calls need no particular order.
 */
package com.bradabex.viggoandroidtvlauncher.usecase

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrder
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.ConfirmOrderChargeRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.ConfirmOrderLineOptionRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.ConfirmOrderLineRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.ConfirmOrderOptionRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.ConfirmOrderProductOptionRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.ConfirmOrderProductRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.request.ConfirmOrderRequest
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.CreateOrderResponse
import com.bradabex.viggoandroidtvlauncher.network.BradabexRepository

class ConfirmOrderUseCase(private val apiRepository: BradabexRepository) {

    /**
     * Returns null, with no network call, when createOrderResponse is null; otherwise returns
     * whatever confirmOrder returns. apiKey and roomNumber go only to the repository call, not
     * into the request body.
     */
    suspend fun execute(
        apiKey: String,
        roomNumber: String,
        createOrderResponse: ConfirmOrder?
    ): CreateOrderResponse? {
        return createOrderResponse?.let {
            val lines = ArrayList<ConfirmOrderLineRequest>()
            // One ConfirmOrderLineRequest is appended per domain line, so the output keeps the
            // input order and count; an empty lines list sends an empty lines array.
            it.lines.forEach { currentLine ->
                val optionLine = ArrayList<ConfirmOrderProductOptionRequest>()
                // Both option lists are created fresh for each line, so options never carry over
                // between lines, and both are filled before the line request is built below.
                val confirmOrderLineOption = ArrayList<ConfirmOrderLineOptionRequest>()
                // Options defined on the product itself, each price scaled by 100f; for example a
                // price of 250 becomes 2.5.
                currentLine.product.options.forEach { option ->
                    optionLine.add(
                        ConfirmOrderProductOptionRequest(
                            pk = option.pk,
                            name = option.name,
                            description = option.description,
                            price = option.price / 100f
                        )
                    )
                }
                // Options chosen on this line. A null comment, option name or option description
                // becomes an empty string, and the nested ConfirmOrderOptionRequest receives its
                // name positionally as the first argument.
                currentLine.options.forEach { option ->
                    confirmOrderLineOption.add(
                        ConfirmOrderLineOptionRequest(
                            id = option.id,
                            comment = option.comment ?: "",
                            price = option.price / 100f,
                            order_line = option.order_line,
                            option = ConfirmOrderOptionRequest(
                                option.option.name ?: "",
                                pk = option.option.pk,
                                description = option.option.description ?: "",
                                price = option.option.price / 100f
                            )
                        )
                    )
                }
                // The line comment is passed through as it is, unlike the option comments above,
                // while price, product price and total_price are all scaled, e.g. a total_price of
                // 1999 becomes 19.99.
                lines.add(
                    ConfirmOrderLineRequest(
                        pk = currentLine.pk,
                        price = currentLine.price / 100f,
                        order = currentLine.order,
                        quantity = currentLine.quantity,
                        comment = currentLine.comment,
                        options = confirmOrderLineOption,
                        product = ConfirmOrderProductRequest(
                            pk = currentLine.product.pk,
                            name = currentLine.product.name,
                            description = currentLine.product.description,
                            price = currentLine.product.price / 100f,
                            image_url = currentLine.product.image_url,
                            options = optionLine
                        ),
                        total_price = currentLine.total_price / 100f
                    )
                )
            }

            // languageOptions collects a converted copy of every entry in all_charges;
            // threshold_amount and charge are both scaled, so a charge of 500 with a threshold of
            // 10000 becomes 5.0 and 100.0.
            val languageOptions = ArrayList<ConfirmOrderChargeRequest>()
            it.all_charges.forEach { confirmOrderCharge ->
                languageOptions.add(
                    ConfirmOrderChargeRequest(
                        id = confirmOrderCharge.id,
                        title = confirmOrderCharge.title,
                        info = confirmOrderCharge.info,
                        threshold_amount = confirmOrderCharge.threshold_amount / 100f,
                        charge = confirmOrderCharge.charge / 100f,
                        service_provider = confirmOrderCharge.service_provider
                    )
                )
            }

            val provider = ArrayList<ConfirmOrderChargeRequest>()
            // included_charges may be null; the safe call then skips the loop and an empty
            // provider list is sent rather than null.
            it.included_charges?.forEach { confirmOrderCharge ->
                provider.add(
                    ConfirmOrderChargeRequest(
                        id = confirmOrderCharge.id,
                        title = confirmOrderCharge.title,
                        info = confirmOrderCharge.info,
                        threshold_amount = confirmOrderCharge.threshold_amount / 100f,
                        charge = confirmOrderCharge.charge / 100f,
                        service_provider = confirmOrderCharge.service_provider
                    )
                )
            }

            // it.pk is passed both as the first repository argument and as pk inside the body;
            // total and total_with_charges are scaled like the line prices.
            apiRepository.confirmOrder(
                it.pk,
                apiKey,
                roomNumber,
                ConfirmOrderRequest(
                    pk = it.pk,
                    business_unit = it.business_unit,
                    operational_unit = it.operational_unit,
                    guest = it.guest,
                    total = it.total / 100f,
                    total_with_charges = it.total_with_charges / 100f,
                    date = it.date,
                    status = it.status,
                    payment_option = it.payment_option,
                    delivery_time = it.delivery_time,
                    all_charges = languageOptions,
                    included_charges = provider,
                    lines = lines
                )
            )
        }
    }
}
