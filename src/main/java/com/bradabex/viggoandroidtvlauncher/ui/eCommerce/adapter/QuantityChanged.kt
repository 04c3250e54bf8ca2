/*
 * Singleton payload marker that ProductDiffUtilCallback adds when a product's quantity differs.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce.adapter

object QuantityChanged
