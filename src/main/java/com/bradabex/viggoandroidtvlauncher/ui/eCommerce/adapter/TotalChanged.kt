/*
 * Singleton payload marker that ProductDiffUtilCallback adds when an order footer's total price
 * differs.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce.adapter

object TotalChanged
