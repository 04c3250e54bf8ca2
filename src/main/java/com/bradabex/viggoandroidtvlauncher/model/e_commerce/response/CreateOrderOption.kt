/*
 * Holds one option, keyed by pk, with its name, description and price; any field may be null.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce.response

data class CreateOrderOption(val description: String?, val name: String?, val pk: Int?, val price: Float?)
