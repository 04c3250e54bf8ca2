/*
 * Immutable provider record that nests lists of charges and categories and a Currency imported
 * from the response package, so this domain type depends on that package.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.Currency

data class Provider(
    val id: Int,
    val name: String,
    val description: String,
    val logo: String,
    val emails: String,
    val businessUnit: Int,
    val chargeList: List<ProviderCharge>,
    val currency: Currency,
    val categories: List<ProviderCategory>
)
