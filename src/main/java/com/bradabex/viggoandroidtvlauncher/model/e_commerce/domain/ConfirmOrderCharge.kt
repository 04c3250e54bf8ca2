/*
 * One order charge with its title, info and integer threshold_amount, charge and service_provider.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain

data class ConfirmOrderCharge (
    val id: Int,
    val title: String,
    val info: String,
    val threshold_amount: Int,
    val charge: Int,
    val service_provider: Int
)
