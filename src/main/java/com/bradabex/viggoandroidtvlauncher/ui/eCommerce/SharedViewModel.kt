/*
 * Defines the basket and order state shared by the e-commerce screens and dialogs: provider
 * charges, currency, ordered products, a running integer total, the confirmed order, and basket
 * visibility and loading. It also holds the product currently being viewed. Callers change this
 * state only through the listed methods and mutable properties. For example, ProductDialogFragment
 * writes viewedProduct and later calls addProductToOrder with a copy that carries a quantity and a
 * comment.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce

import androidx.lifecycle.LiveData
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrder
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderCharge
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderProduct
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.Currency
import com.bradabex.viggoandroidtvlauncher.view_model.BaseViewModel

abstract class SharedViewModel : BaseViewModel() {
    abstract val chargesLiveData: LiveData<List<ProviderCharge>>

    abstract val currencyLiveData: LiveData<Currency>
    abstract var currency: Currency?

    abstract val order: ConfirmOrder?

    abstract val orderLiveData: LiveData<List<ProviderProduct>>
    abstract val successCreateOrderLiveData: LiveData<Unit>

    abstract val totalLiveData: LiveData<Int>

    abstract val isBasketLoadingLiveData: LiveData<Boolean>
    abstract val isBasketFrameVisibleLiveData: LiveData<Boolean>
    abstract val openBasketLiveData: LiveData<Unit>
    abstract val closeBasketLiveData: LiveData<Unit>

    /**
     * ProductDialogFragment sets this when it shows a product and reads it back when Add is
     * pressed, so it holds the last product shown.
     */
    abstract var viewedProduct: ProviderProduct?

    abstract var createOrderResponse: ConfirmOrder?
    abstract var businessUnit: String?
    abstract var roomNumber: String?

    abstract fun openBasket()

    abstract fun closeBasket()

    abstract fun setIsBasketLoading(isLoading: Boolean)

    abstract fun updateIsBasketFrameVisible(isVisible: Boolean)

    abstract fun increaseProduct(product: ProviderProduct)

    abstract fun decreaseProduct(product: ProviderProduct)

    abstract fun deleteProduct(product: ProviderProduct)

    abstract fun clearOrder()

    abstract fun addProductToOrder(product: ProviderProduct)

    abstract fun setCharges(charges: List<ProviderCharge>)

    abstract fun setOrder(orderList: List<ProviderProduct>)

    abstract fun increaseTotal(price: Int)

    abstract fun decreaseTotal(price: Int)
}
