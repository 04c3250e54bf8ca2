/*
 * Holds one category with its list of products; any field may be null.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.response

data class Category(val description: String?, val id: Int?, val name: String?,
                    val parent: Int?, val product_list: List<Product>?, val service_provider: Int?)
