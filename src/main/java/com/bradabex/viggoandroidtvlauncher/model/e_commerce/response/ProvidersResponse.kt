/*
 * Holds one provider record from an e-commerce response, with every field nullable so missing
 * values stay null.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.response

data class ProvidersResponse(

    val business_unit: Int?,
    val categories: List<Category>?,
    val charge_list: List<Charge>?,
    val description: String?,
    val emails: String?,
    val id: Int?,
    val logo: String?,
    val name: String?,
    val currency: Currency?
)
