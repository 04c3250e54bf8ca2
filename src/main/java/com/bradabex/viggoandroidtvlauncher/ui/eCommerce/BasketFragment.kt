/*
 * Runs the basket screen of the shop flow: it lists ordered products, lets the user change
 * quantities, choose a delivery time and a payment option, and place the order. Two view models
 * work together: the shared one, also used by the enclosing ECommerceFragment, owns the order,
 * currency, charges and close signal, and forwards them into the fragment-scoped basket model. The
 * basket model turns them into the product list, totals, loading state and order result that this
 * fragment renders. Quantity and delete actions go back to the shared model, which re-emits the
 * order and refreshes the list.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.Extentions.getParentFragmentByClass
import com.bradabex.viggoandroidtvlauncher.Extentions.isVisible
import com.bradabex.viggoandroidtvlauncher.Extentions.subscribe
import com.bradabex.viggoandroidtvlauncher.Extentions.subscribeNullable
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.manager.StringManager
import com.bradabex.viggoandroidtvlauncher.ui.eCommerce.adapter.BasketAdapter

import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.androidx.viewmodel.koin.getViewModel as getKoinViewModel

class BasketFragment : BaseTileFragment() {
    override fun getResId(): Int = R.layout.fragment_basket

    /**
     * Scoped to this fragment by Koin, so its basket state, delivery time and payment option go
     * away with it, unlike the shared model.
     */
    private val basketViewModel: BasketViewModel by viewModel()

    /**
     * Kept as a field so the click callbacks set in onViewCreated and the submitted list stay on
     * one adapter instance.
     */
    private val basketAdapter = BasketAdapter()

    private fun observe() {

        subscribe(basketViewModel.defaultMessageLiveData) {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
        }

        // Currency is copied into the basket model here and pushed to the adapter separately
        // further down; both subscriptions receive each emission.
        subscribe(parentViewModel.currencyLiveData) {
            basketViewModel.currency = it
        }

        // Each new order from the shared model replaces the basket's products, so plus, minus and
        // delete reach the list through this path.
        subscribe(parentViewModel.orderLiveData) {
            basketViewModel.setProducts(it)
        }

        // While an order is being confirmed the label and spinner swap places, so exactly one of
        // them is visible.
        subscribe(basketViewModel.isConfirmOrderLoadingLiveData) {
            requireView().findViewById<TextView>(R.id.tv_place_order).isVisible(!it)
            requireView().findViewById<ProgressBar>(R.id.pb_confirm_order_loading).isVisible(it)
        }

        subscribe(basketViewModel.totalWithChargesLiveData) { totalWithCharges ->
            val currency = parentViewModel.currency
            // Totals arrive in hundredths, so 12345 becomes "123.45" plus the symbol;
            // String.format uses the default locale, so the decimal separator can be a comma.
            val total = "${String.format("%.2f", totalWithCharges.toFloat() / 100)} ${currency?.symbol}"
            requireView().findViewById<TextView>(R.id.tv_total_value).text =  total
        }

        // Any emission, including null, removes this fragment through the parent's fragment
        // manager.
        subscribeNullable(parentViewModel.closeBasketLiveData) {
            parentFragmentManager.beginTransaction().remove(this).commit()
        }

        subscribe(parentViewModel.chargesLiveData) {
            // Converted to a mutable list so the basket model holds its own list rather than the
            // shared one.
            basketViewModel.charges = it.toMutableList()
        }

        // On success the basket is emptied in both models before the close is requested, so a
        // reopened basket starts empty.
        subscribeNullable(basketViewModel.successConfirmOrderLiveData){
            basketViewModel.clearOrder()
            parentViewModel.clearOrder()
            parentViewModel.closeBasket()
        }

        subscribe(basketViewModel.productsLiveData) {
            // A footer row is appended on every emission; the view model's own list is not what
            // the adapter receives.
            val products= basketViewModel.addFooter(it)
            basketAdapter.submitList(products)
        }

        subscribe(parentViewModel.currencyLiveData) {
            basketAdapter.updateCurrency(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter and layout manager are attached before observe(), so the first submitted
        // list already has a RecyclerView to draw into.
        requireView().findViewById<RecyclerView>(R.id.rv_order).adapter = basketAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_order).layoutManager = LinearLayoutManager(context)
        observe()
        fillInViews()

        // One popup is built and reused for every click on the time row, so its checked item
        // persists between openings.
        val popup = createPopup(requireView().findViewById(R.id.ll_time))
        setListeners(popup)
        onPlusProduct()
        onMinusProduct()
        onDeleteProduct()
        // Initial focus goes to the delivery time row so a remote control has a starting point.
        requireView().findViewById<LinearLayout>(R.id.ll_time).requestFocus()
    }

    private fun setListeners(popup: PopupMenu) {
        requireView().findViewById<LinearLayout>(R.id.ll_time).setOnClickListener {
            popup.show()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_place_order).setOnClickListener {
            val businessUnit = parentViewModel.businessUnit
            val roomNumber = parentViewModel.roomNumber
            // Without both a room number and a business unit, the click does nothing and no
            // message is shown.
            if(roomNumber != null && businessUnit != null) {
                basketViewModel.createOrder(businessUnit, roomNumber)
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_keep_shopping).setOnClickListener {
            parentViewModel.closeBasket()
        }

        // Checked means charge to room and maps to 0; unchecked maps to 1.
        requireView().findViewById<CheckBox>(R.id.cb_charge_to_room).setOnCheckedChangeListener { _, isChecked ->
            basketViewModel.paymentOption = if (isChecked) {0} else {1}
        }
    }

    private fun onDeleteProduct() {
        basketAdapter.setOnDeleteProduct {
            parentViewModel.deleteProduct(it)
            // After a delete, focus is moved to the keep shopping button so the remote has a
            // definite target while the list changes.
            requireView().findViewById<ConstraintLayout>(R.id.cl_keep_shopping).requestFocus()
        }
    }

    private fun onPlusProduct() {
        basketAdapter.setOnPlusProduct {
            parentViewModel.increaseProduct(it)
        }
    }

    private fun onMinusProduct() {
        basketAdapter.setOnMinusProduct {
            parentViewModel.decreaseProduct(it)
        }
    }

    private fun createPopup(view: View): PopupMenu {
        val popup = PopupMenu(requireContext(), view)
        popup.inflate(R.menu.delivery_time_header_menu)
        // Items are addressed by position 0 to 4, so the menu resource must keep this order; 2, 3
        // and 4 are passed as hour arguments to one format string.
        popup.menu.getItem(0).title = StringManager.getLocalizedValue(resources.getString(R.string.earliest), requireContext())
        popup.menu.getItem(1).title =
            StringManager.getLocalizedValue(resources.getString(R.string.in_1_hour), requireContext())
        popup.menu.getItem(2).title =
            StringManager.getLocalizedValue(resources.getString(R.string.in_hours, 2), requireContext())
        popup.menu.getItem(3).title =
            StringManager.getLocalizedValue(resources.getString(R.string.in_hours, 3), requireContext())
        popup.menu.getItem(4).title =
            StringManager.getLocalizedValue(resources.getString(R.string.in_hours, 4), requireContext())
        // The first item starts checked, matching the "earliest" text that fillInViews puts in the
        // value label.
        popup.menu.getItem(0).isChecked = true
        popup.menu.getItem(0).isEnabled = true
        popup.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.header_1 -> {
                    popup.menu.getItem(0).isChecked = true
                    // deliveryTime is the zero-based position of the chosen item, so header_3 sets
                    // 2, the "in 2 hours" entry.
                    basketViewModel.deliveryTime = 0
                }
                R.id.header_2 -> {
                    popup.menu.getItem(1).isChecked = true
                    basketViewModel.deliveryTime = 1
                }
                R.id.header_3 -> {
                    popup.menu.getItem(2).isChecked = true
                    basketViewModel.deliveryTime = 2
                }
                R.id.header_4 -> {
                    popup.menu.getItem(3).isChecked = true
                    basketViewModel.deliveryTime = 3
                }
                R.id.header_5 -> {
                    popup.menu.getItem(4).isChecked = true
                    basketViewModel.deliveryTime = 4
                }
            }
            // The label copies the clicked item's title; returning true marks the click as
            // handled.
            requireView().findViewById<TextView>(R.id.tv_delivery_time_value).text = item.title
            true
        }
        return popup
    }

    private fun fillInViews() {
        // Each label is passed through StringManager, so its text comes from that lookup of the
        // resource string.
        requireView().findViewById<TextView>(R.id.tv_delivery_time_value).text =
            StringManager.getLocalizedValue(resources.getString(R.string.earliest), requireContext())
        requireView().findViewById<TextView>(R.id.tv_submit_order).text =
            StringManager.getLocalizedValue(resources.getString(R.string.submit_order), requireContext())
        requireView().findViewById<TextView>(R.id.tv_total).text =
            StringManager.getLocalizedValue(resources.getString(R.string.total), requireContext())
        requireView().findViewById<TextView>(R.id.tv_delivery_time).text =
            StringManager.getLocalizedValue(resources.getString(R.string.delivery_time), requireContext())
        requireView().findViewById<CheckBox>(R.id.cb_charge_to_room).text =
            StringManager.getLocalizedValue(resources.getString(R.string.charge_to_room), requireContext())
        requireView().findViewById<TextView>(R.id.tv_place_order).text =
            StringManager.getLocalizedValue(resources.getString(R.string.place_order), requireContext())
        requireView().findViewById<TextView>(R.id.tv_keep_shopping).text =
            StringManager.getLocalizedValue(resources.getString(R.string.keep_shopping), requireContext())
        requireView().findViewById<TextView>(R.id.tv_order_summary).text =
            StringManager.getLocalizedValue(resources.getString(R.string.order_summary), requireContext())
        requireView().findViewById<TextView>(R.id.tv_item).text =
            StringManager.getLocalizedValue(resources.getString(R.string.item), requireContext())
        requireView().findViewById<TextView>(R.id.tv_quantity).text =
            StringManager.getLocalizedValue(resources.getString(R.string.quantity), requireContext())
        requireView().findViewById<TextView>(R.id.tv_sub_total).text =
            StringManager.getLocalizedValue(resources.getString(R.string.sub_total), requireContext())
    }

    // Shared with the enclosing ECommerceFragment, so it is scoped to that fragment's ViewModelStore
    private val parentViewModel: SharedViewModel by lazy {
        // Being lazy, the lookup first runs in observe(), after the view exists and the fragment
        // sits inside its parent.
        getKoin().getKoinViewModel(
            getParentFragmentByClass(ECommerceFragment::class.java) as ViewModelStoreOwner,
            SharedViewModel::class
        )
    }
}
