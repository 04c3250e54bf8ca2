/*
 * Pairs an order's integer total price with its Currency, as a ListItem.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.Currency

data class OrderFooter(val total_price: Int, val currency: Currency): ListItem
