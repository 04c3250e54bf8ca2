/*
 * Runs an e-commerce screen with a category list, a product list for the chosen category, a basket
 * total and a panel that hosts a BasketFragment. onViewCreated stores the business and room ids
 * from Preferences in sharedViewModel, attaches both RecyclerViews, registers LiveData observers
 * and click handlers, then requests providers. Provider data fills the categories, currency,
 * charges and header; the selected category fills the products. Basket state in sharedViewModel
 * drives the progress bars and the basket panel. The host calls isCurrentFragmentParent on back to
 * learn whether the basket panel absorbed it.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.Extentions.isVisible
import com.bradabex.viggoandroidtvlauncher.Extentions.subscribe
import com.bradabex.viggoandroidtvlauncher.Extentions.subscribeNullable
import com.bradabex.viggoandroidtvlauncher.fragment.BaseTileFragment
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import com.bradabex.viggoandroidtvlauncher.ui.eCommerce.adapter.ECommerceCategoriesAdapter
import com.bradabex.viggoandroidtvlauncher.ui.eCommerce.adapter.ECommerceProductsAdapter
import kotlinx.android.synthetic.main.fragment_e_commerce.view.*
import org.koin.androidx.viewmodel.ext.android.viewModel

class ECommerceFragment : BaseTileFragment() {
    private val eCommerceViewModel: ECommerceViewModel by viewModel()
    private val sharedViewModel: SharedViewModel by viewModel()
    private val categoriesAdapter = ECommerceCategoriesAdapter()
    private val productsAdapter = ECommerceProductsAdapter()

    companion object {
        const val PRODUCT = "product"
    }

    override fun getResId(): Int = R.layout.fragment_e_commerce

    private fun observe() {
        // Every visibility change also moves focus to cl_basket, whether the frame is being shown
        // or hidden.
        sharedViewModel.isBasketFrameVisibleLiveData.subscribe(this) { status ->
            view!!.fl_basket.isVisible(status)
            view!!.cl_basket.requestFocus()
        }
        // Receiving a category ends the product loading state, then the adapter gets that
        // category's whole product list.
        eCommerceViewModel.selectedCategoryLiveData.subscribe(this) { category ->
            eCommerceViewModel.updateIsProductListLoading(false)
            view!!.tv_e_commerce_category.text = category.name
            productsAdapter.submit(category.productList)
        }
        sharedViewModel.totalLiveData.subscribe(this) { total ->
            // total is kept in hundredths of the currency unit
            val hrivnas = total / 100.0f
            // For a total of 12345, this shows 123.45. The format uses the default locale, so the
            // separator may be a comma.
            view!!.tv_e_commerce_price.text = String.format("%.2f", hrivnas)
        }
        sharedViewModel.currencyLiveData.subscribe(this) { currency ->
            view!!.tv_e_commerce_currency.text = currency.symbol
        }
        eCommerceViewModel.isProductListLoading.subscribe(this) { status ->
            view!!.pb_products_loading.isVisible(status)
        }
        // While the basket loads, the cart icon, price and currency are hidden and only the
        // progress bar shows.
        sharedViewModel.isBasketLoadingLiveData.subscribe(this) { status ->
            view!!.iv_e_commerce_cart.isVisible(!status)
            view!!.tv_e_commerce_price.isVisible(!status)
            view!!.tv_e_commerce_currency.isVisible(!status)
            view!!.pb_loading.isVisible(status)
        }
        // After an order is created, loading is cleared and openBasket is called again, which
        // swaps in a new BasketFragment through openBasketLiveData.
        sharedViewModel.successCreateOrderLiveData.subscribeNullable(this) {
            sharedViewModel.setIsBasketLoading(false)
            sharedViewModel.openBasket()
        }
        // The provider response ends the provider loading state and supplies categories, currency,
        // charges, name and logo.
        eCommerceViewModel.providerLiveData.subscribe(this) { provider ->
            eCommerceViewModel.updateIsProviderLoading(false)
            categoriesAdapter.submit(provider.categories)
            sharedViewModel.currency = provider.currency
            view!!.tv_provider_name.text = provider.name
            sharedViewModel.setCharges(provider.chargeList)
            Glide.with(this).load(provider.logo)
                .into(view!!.iv_provider_logo)
        }
        // Each emission adds a new BasketFragment to the back stack and shows the frame.
        sharedViewModel.openBasketLiveData.subscribeNullable(this) {
            replaceFragment(view!!.fl_basket, BasketFragment())
        }
        eCommerceViewModel.selectFirstCategoryLiveData.subscribeNullable(this) {
            selectFirstCategory()
        }
        eCommerceViewModel.isProviderLoadingLiveData.subscribe(this) { status ->
            view!!.pb_category_loading.isVisible(status)
        }
        eCommerceViewModel.messageLiveData.subscribe(this) { message ->
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * If the layout manager is not a LinearLayoutManager, or no row is laid out at that position,
     * nothing gets focus. Any exception is printed and ignored.
     */
    private fun selectFirstCategory() {
        try {
            val firstPosition =
                (view!!.rv_e_commerce_categories.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
            firstPosition?.let {
                view!!.rv_e_commerce_categories.layoutManager?.findViewByPosition(it)
                    ?.requestFocus()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing id is stored as an empty string, but providers are only requested when bid is
        // non-null.
        val bid = Preferences.getKeyBid(requireContext())
        val rId = Preferences.getKeyRid(requireContext())
        sharedViewModel.businessUnit =
            bid ?: ""
        sharedViewModel.roomNumber =
            rId ?: ""
        this.view!!.rv_e_commerce_categories.adapter = categoriesAdapter
        this.view!!.rv_e_commerce_categories.layoutManager =
            LinearLayoutManager(context)
        this.view!!.rv_e_commerce_products.adapter = productsAdapter
        this.view!!.rv_e_commerce_products.layoutManager =
            LinearLayoutManager(context)
        // Observers and click handlers are in place before getProviders starts loading.
        observe()
        onCategoryClick()
        onProductClick()
        bid?.let {
            eCommerceViewModel.getProviders(it)
        }
        this.view!!.cl_basket?.requestFocus()
        this.view!!.cl_basket.setOnClickListener {
            sharedViewModel.openBasket()
        }
    }

    private fun onCategoryClick() {
        categoriesAdapter.onClick = {
            eCommerceViewModel.updateSelectedCategory(it)
        }
    }

    private fun onProductClick() {
        // The clicked product goes to the dialog as a Parcelable under the PRODUCT key.
        productsAdapter.onClick = {
            val args = Bundle()
            args.putParcelable(
                PRODUCT,
                it
            )
            val newProductDialog = ProductDialogFragment()
            newProductDialog.arguments = args
            newProductDialog.show(childFragmentManager, "ProductDialog")
        }
    }

    private fun replaceFragment(containerView: View, fragment: Fragment) {
        childFragmentManager
            .beginTransaction()
            .replace(containerView.id, fragment)
            .addToBackStack(null)
            .commit()
        // Only a BasketFragment makes the container visible; other fragments leave its visibility
        // unchanged.
        if (fragment is BasketFragment) {
            containerView.isVisible(true)
        }
    }

    /**
     * Returns false only when the top child is a BasketFragment and closeBasket was called. It
     * returns true when there is no view, no child or another top child, or when an exception is
     * caught.
     */
    fun isCurrentFragmentParent(): Boolean {
        try {
            if (view != null && childFragmentManager.fragments.isNotEmpty() && childFragmentManager.fragments.last() is BasketFragment) {
                sharedViewModel.closeBasket()
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }
}
