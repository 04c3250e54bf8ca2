/*
 * Plain holder for a product with its category ids, image fields and option list. All fields are
 * nullable.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.response

data class Product(
    val category: List<Int>?,
    val description: String?,
    val id: Int?,
    val image: String?,
    val image_url: String?,
    val name: String?,
    val option_list: List<Option>?,
    val price: Float?,
    val service_provider: Int?
)
