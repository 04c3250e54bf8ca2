/*
 * Holds one charge record as plain immutable data, with no logic of its own.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain

data class ProviderCharge(
        val id: Int,
        val title: String,
        val info: String,
        val threshold_amount: Int,
        val charge: Int,
        val service_provider: Int
)
