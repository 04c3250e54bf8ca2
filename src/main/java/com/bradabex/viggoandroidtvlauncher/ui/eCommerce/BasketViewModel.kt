/*
 * Declares the basket screen's contract: observable products, grand total, order-success event and
 * loading flag, plus settable order details and the operations that edit the basket, build its
 * display list and place the order. Views observe the LiveData members and call the functions, and
 * the values they see depend entirely on the implementation.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce

import androidx.lifecycle.LiveData

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.Charge
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrderLine
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderCharge
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderProduct
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.Currency
import com.bradabex.viggoandroidtvlauncher.view_model.BaseViewModel

abstract class BasketViewModel : BaseViewModel() {

  abstract val productsLiveData: LiveData<List<ProviderProduct>>
  abstract val totalWithChargesLiveData: LiveData<Int>
  abstract val successConfirmOrderLiveData: LiveData<Unit>
  abstract val isConfirmOrderLoadingLiveData: LiveData<Boolean>

  abstract var paymentOption: Int
  abstract var deliveryTime: Int
  abstract var currency: Currency?
  abstract var total: Int
  abstract var charges: List<ProviderCharge>
  abstract fun setProducts(productList: List<ProviderProduct>)
  abstract fun clearOrder()
  abstract fun increaseProduct(product: ProviderProduct)
  abstract fun decreaseProduct(product: ProviderProduct)
  abstract fun deleteProduct(product: ProviderProduct)
  abstract fun createOrder(businessUnit: String, roomNumber: String)
  abstract fun addFooter(products: List<ProviderProduct>): List<ListItem>
  abstract fun lineToProduct(line: ConfirmOrderLine): ProviderProduct
  /**
   * Receives the item total before charges and returns the charges to show for it; addFooter in
   * the implementation relies on this to add overheads.
   */
  abstract fun checkCharges(total: Int): List<Charge>
}
