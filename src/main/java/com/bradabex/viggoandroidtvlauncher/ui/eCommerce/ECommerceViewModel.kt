/*
 * Declares what an e-commerce screen reads and drives: the loaded provider, the selected category,
 * a signal to select the first category, two loading flags and user messages, all exposed as
 * read-only LiveData. Loading flags and the selected category change only through the update
 * methods, and data arrives through getProviders.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce

import androidx.lifecycle.LiveData
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.Provider
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderCategory
import com.bradabex.viggoandroidtvlauncher.view_model.BaseViewModel

abstract class ECommerceViewModel : BaseViewModel() {

    abstract val providerLiveData: LiveData<Provider>

    abstract val selectedCategoryLiveData: LiveData<ProviderCategory>
    /**
     * Carries no value; observers treat each emission as a one-off trigger.
     */
    abstract val selectFirstCategoryLiveData: LiveData<Unit>

    abstract val isProductListLoading: LiveData<Boolean>
    abstract val isProviderLoadingLiveData: LiveData<Boolean>

    abstract val messageLiveData: LiveData<String>

    abstract fun updateIsProviderLoading(isLoading: Boolean)
    abstract fun updateIsProductListLoading(isLoading: Boolean)

    abstract fun updateSelectedCategory(category: ProviderCategory)

    abstract fun getProviders(businessUnit: String)
}
