/*
 * Holds the shopping-basket state that e-commerce screens share: the product list of the current
 * order, a running integer total, the currency, charges, and loading and frame-visibility flags.
 * It also raises one-shot events to open or close the basket and to report a created order.
 * Adding, increasing and decreasing products adjust the total step by step through increaseTotal
 * and decreaseTotal. Deleting a product instead recomputes the total from the items left. Emptying
 * the list through deleteProduct also closes and hides the basket.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce

import androidx.lifecycle.MutableLiveData

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrder
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderCharge
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderProduct
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.Currency
import com.bradabex.viggoandroidtvlauncher.usecase.CreateOrderUseCase

import ralvevio.tkachuk.goodsviewer.utils.SingleLiveEvent

class SharedViewModelImpl(private val createOrderUseCase: CreateOrderUseCase) :
    SharedViewModel() {
    /**
     * Fired only by openBasket, and only when the order holds at least one product.
     */
    override val openBasketLiveData = SingleLiveEvent<Unit>()

    override val orderLiveData = MutableLiveData<List<ProviderProduct>>()

    override val totalLiveData = MutableLiveData<Int>()

    override val currencyLiveData = MutableLiveData<Currency>()

    override val isBasketLoadingLiveData = MutableLiveData<Boolean>()

    /**
     * Replacing this instance through setChargesLiveData means observers of the old instance stop
     * receiving values from setCharges.
     */
    override var chargesLiveData = MutableLiveData<List<ProviderCharge>>()
        private set

    fun setChargesLiveData(chargesLiveData: MutableLiveData<List<ProviderCharge>>) {
        this.chargesLiveData = chargesLiveData
    }

    override val successCreateOrderLiveData = SingleLiveEvent<Unit>()

    override var viewedProduct: ProviderProduct? = null
    override var businessUnit: String? = null
    override var roomNumber: String? = null
    override var createOrderResponse: ConfirmOrder? = null

    override val closeBasketLiveData = SingleLiveEvent<Unit>()

    override val isBasketFrameVisibleLiveData = MutableLiveData<Boolean>()

    override fun updateIsBasketFrameVisible(isVisible: Boolean) {
        isBasketFrameVisibleLiveData.value = isVisible
    }

    /**
     * Fires the close event and hides the frame together; deleteProduct repeats the same pair when
     * the last product is removed.
     */
    override fun closeBasket() {
        closeBasketLiveData.call()
        isBasketFrameVisibleLiveData.value = false
    }

    override fun setCharges(charges: List<ProviderCharge>) {
        chargesLiveData.value = charges
    }

    override fun setIsBasketLoading(isLoading: Boolean) {
        isBasketLoadingLiveData.value = isLoading
    }

    /**
     * Backed by currencyLiveData, so a read returns the last value set, or null before any value
     * is set.
     */
    override var currency: Currency?
        get() = currencyLiveData.value
        set(currency) {
            currencyLiveData.value = currency
        }

    /**
     * Never lets the total drop below zero: a total of 300 minus a price of 500 gives 0, and a
     * total that was never set also becomes 0.
     */
    override fun decreaseTotal(price: Int) {
        totalLiveData.value?.let { privateTotal ->
            if (privateTotal >= price) {
                totalLiveData.value = privateTotal - price
            } else {
                totalLiveData.value = 0
            }
        } ?: run {
            totalLiveData.value = 0
        }
    }

    /**
     * A total that was never set starts at the given price instead of adding to it.
     */
    override fun increaseTotal(price: Int) {
        totalLiveData.value?.let { privateTotal ->
            totalLiveData.value = privateTotal + price
        } ?: run {
            totalLiveData.value = price
        }
    }

    /**
     * Rebuilds the list without every entry whose id matches, then sums price times quantity over
     * what remains. For example, remaining items priced 200 with quantity 2 and 150 with quantity
     * 1 give a total of 550.
     */
    override fun deleteProduct(product: ProviderProduct) {
        val list = orderLiveData.value
        var price = 0
        val privateList = ArrayList<ProviderProduct>()
        list?.forEach { current ->
            if (current.id != product.id) {
                price += current.price * current.quantity
                privateList.add(current)
            }
        }
        totalLiveData.value = price
        orderLiveData.value = privateList
        if (privateList.isEmpty()) {
            closeBasketLiveData.call()
            isBasketFrameVisibleLiveData.value = false
        }
    }


    /**
     * The new quantity is the argument's quantity plus one, and the total rises by one unit price
     * for each matching entry. With no order list, map yields null and null is posted.
     */
    override fun increaseProduct(product: ProviderProduct) {
        val list = orderLiveData.value?.map {
            if (it.id == product.id) {
                increaseTotal(product.price)
                it.copy(quantity = product.quantity.plus(1))
            } else it
        }
        orderLiveData.value = list
    }

    override fun decreaseProduct(product: ProviderProduct) {
        // Quantity never goes below 1 here; removing a product is left to deleteProduct.
        if (product.quantity <= 1) {
            return
        }
        val list = orderLiveData.value?.map {
            if (it.id == product.id) {
                decreaseTotal(product.price)
                it.copy(quantity = product.quantity.minus(1))
            } else it
        }
        orderLiveData.value = list
    }

    override fun clearOrder() {
        totalLiveData.value = 0
        orderLiveData.value = ArrayList()
    }

    /**
     * Merges by id: a matching entry gets the quantities added and its comment replaced, otherwise
     * the product is appended. Either way the total rises by price times quantity, so price 250
     * with quantity 3 adds 750.
     */
    override fun addProductToOrder(product: ProviderProduct) {
        val currentOrder = orderLiveData.value?.toMutableList()
        val existingProduct = currentOrder?.firstOrNull { it.id == product.id }
        val order: List<ProviderProduct>?
        if (existingProduct != null) {
            order = currentOrder?.map {
                if (product.id == it.id) {
                    it.copy(
                        quantity = it.quantity + product.quantity,
                        comment = product.comment
                    )
                } else it
            }
            if (order != null) {
                setOrder(order.toMutableList())
            }
        } else {
            // A null or empty order starts a fresh list holding only this product.
            if (currentOrder.isNullOrEmpty()) {
                setOrder(mutableListOf(product))
            } else {
                currentOrder.add(product)
                setOrder(currentOrder)
            }
        }
        val price = product.price * product.quantity
        increaseTotal(price)
    }

    /**
     * Exposes createOrderResponse, which is assigned from outside this class.
     */
    override val order get() = createOrderResponse

    override fun setOrder(orderList: List<ProviderProduct>) {
        orderLiveData.value = orderList
    }

    /**
     * Does nothing when the order list is null or empty.
     */
    override fun openBasket() {
        orderLiveData.value?.let {
            if (it.isNotEmpty()) {
                openBasketLiveData.call()
            }
        }
    }
}
