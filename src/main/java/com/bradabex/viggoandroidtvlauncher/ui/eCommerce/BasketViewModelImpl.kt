/*
 * Keeps a shopping basket as an immutable product list in productsLiveData, which each edit
 * replaces with a new list. addFooter turns that list into display rows: the products, then any
 * charges that apply, then a footer with the grand total. It also stores the item-only sum in
 * total and the grand total in totalWithChargesLiveData. createOrder reads both, so it does
 * nothing until addFooter or clearOrder has set the grand total. charges and currency should be
 * set before addFooter runs.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce

import androidx.lifecycle.MutableLiveData

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.Charge
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.OrderFooter
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ConfirmOrderLine
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderCharge
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderOption
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderProduct
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.response.Currency
import com.bradabex.viggoandroidtvlauncher.usecase.CreateOrderUseCase

import kotlinx.coroutines.launch
import ralvevio.tkachuk.goodsviewer.utils.SingleLiveEvent

class BasketViewModelImpl(
    private val createOrderUseCase: CreateOrderUseCase
) : BasketViewModel() {

  override val successConfirmOrderLiveData = SingleLiveEvent<Unit>()
  override val productsLiveData = MutableLiveData<List<ProviderProduct>>()
  override var totalWithChargesLiveData = MutableLiveData<Int>()
  override val isConfirmOrderLoadingLiveData = MutableLiveData<Boolean>()

  override var paymentOption = 0
  override var deliveryTime = 0
  override var currency: Currency? = null
  override var total = 0
  override var charges: List<ProviderCharge> = mutableListOf()

  /**
   * A charge applies only when the total is strictly below its threshold_amount. With threshold
   * 1000, a total of 999 adds the charge and a total of 1000 does not. Matching charges keep the
   * order of charges.
   */
  override fun checkCharges(total: Int): List<Charge> {
    val overheads = mutableListOf<Charge>()
    charges.forEach {
      if (total < it.threshold_amount) {
        overheads.add(Charge(
            title = it.title,
            info = it.info,
            price = it.charge
        ))
      }
    }
    return overheads
  }

  /**
   * Rebuilds a basket product from a confirmed order line, copying each option field by field into
   * a new ProviderOption.
   */
  override fun lineToProduct(line: ConfirmOrderLine): ProviderProduct {
    val options = mutableListOf<ProviderOption>()
    line.product.options.map {
      options.add(ProviderOption(
          pk = it.pk,
          price = it.price,
          name = it.name,
          description = it.description
      ))
    }
    // Category and service provider are -1. Currency falls back to an empty Currency when none has
    // been set.
    return ProviderProduct(
        id = line.product.pk,
        category = listOf(-1),
        quantity = line.quantity,
        description = line.product.description,
        name = line.product.name,
        options = options,
        linePk = line.pk,
        serviceProvider = -1,
        currency = currency ?: Currency("", ""),
        price = line.price,
        imageUrl = line.product.image_url,
        comment = line.comment
    )
  }

  override fun addFooter(products: List<ProviderProduct>): List<ListItem> {
    val orderPrices = mutableListOf<ListItem>()
    var sum = 0
    products.forEach {
      // For example, a price of 250 with quantity 2 adds 500.
      sum += (it.price * it.quantity)
      orderPrices.add(it)
    }
    // total keeps the sum before charges, and createOrder sends it as the order total.
    total = sum

    // Charges are tested against the item sum only. With items of 500 and one charge of 100 under
    // a threshold of 1000, the footer shows 600.
    val overheads = checkCharges(sum)
    if (overheads.isNotEmpty()) {
      overheads.forEach {
        sum += it.price
        orderPrices.add(it)
      }
    }

    orderPrices.add(OrderFooter(
        total_price = sum,
        currency = currency ?: Currency("", "")
    ))

    // This value is what createOrder later sends as totalWithCharges.
    totalWithChargesLiveData.value = sum
    return orderPrices
  }

  override fun setProducts(productList: List<ProviderProduct>) {
    productsLiveData.value = productList
  }

  /**
   * Resets totals and the list, but paymentOption, deliveryTime, currency and charges keep their
   * values.
   */
  override fun clearOrder() {
    total = 0
    totalWithChargesLiveData.value = 0
    productsLiveData.value = mutableListOf()
  }

  override fun increaseProduct(product: ProviderProduct) {

    // The new quantity comes from the passed product, not the list entry. Every entry sharing its
    // id gets product.quantity + 1, and a null list stays null.
    productsLiveData.value = productsLiveData.value?.map {
      if (it.id == product.id) {
        it.copy(quantity = product.quantity + 1)
      } else {
        it
      }
    }
  }

  override fun decreaseProduct(product: ProviderProduct) {

    // A quantity of 1 is left unchanged; removing an item goes through deleteProduct.
    if (product.quantity > 1) {
      productsLiveData.value = productsLiveData.value?.map {
        if (it.id == product.id) {
          it.copy(quantity = product.quantity - 1)
        } else {
          it
        }
      }
    }
  }

  override fun deleteProduct(product: ProviderProduct) {

    // Drops every entry with a matching id; a null list becomes an empty list.
    productsLiveData.value = mutableListOf<ProviderProduct>().also { mutableList ->
      productsLiveData.value?.forEach {
        if (it.id != product.id) {
          mutableList.add(it)
        }
      }
    }
  }

  override fun createOrder(businessUnit: String, roomNumber: String) {
    // Returns before setting the loading flag when no grand total has been set yet.
    val price = totalWithChargesLiveData.value ?: return
    isConfirmOrderLoadingLiveData.value = true

    launch {
      try {
        val order = createOrderUseCase.execute(
            businessUnit = businessUnit,
            roomNumber = roomNumber,
            total = total,
            totalWithCharges = price,
            status = 1,
            paymentOption = paymentOption,
            deliveryTime = deliveryTime,
            order = productsLiveData.value
        )
        showMessage("Your order has been confirmed")
        // Signals observers of the success event after the confirmation message.
        successConfirmOrderLiveData.call()
        isConfirmOrderLoadingLiveData.value = false
      } catch (exception: Exception) {
        exception.printStackTrace()
        showMessage(exception.message ?: "Something went wrong")
        // The loading flag is cleared on both the success and failure paths, so the view never
        // stays in the loading state after a finished call.
        isConfirmOrderLoadingLiveData.value = false
      }
    }
  }
}
