/*
 * Category record holding its product list; description is typed Any, so reading it needs a cast
 * or toString.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain

data class ProviderCategory(
    val id: Int,
    val name: String,
    val description: Any,
    val parent: Int,
    val serviceProvider: Int,
    val productList: List<ProviderProduct>
)
