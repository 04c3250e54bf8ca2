/*
 * Fetches a provider for a business unit through GetProvidersUseCase inside a coroutine started
 * with launch, then publishes the result to the LiveData fields. On success the provider is posted
 * first, then after a pause the first category is signalled and selected. On an empty result a
 * message is posted and both loading flags are cleared. On success the flags stay set for callers
 * to clear through the update methods. The two SingleLiveEvent fields act as one-shot events,
 * while the rest hold their latest value for any new observer.
 */
package com.bradabex.viggoandroidtvlauncher.ui.eCommerce

import androidx.lifecycle.MutableLiveData
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.Provider
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.ProviderCategory
import com.bradabex.viggoandroidtvlauncher.usecase.GetProvidersUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import ralvevio.tkachuk.goodsviewer.utils.SingleLiveEvent

class ECommerceViewModelImpl(private val getProvidersUseCase: GetProvidersUseCase) :
    ECommerceViewModel() {

    override val providerLiveData: MutableLiveData<Provider> = MutableLiveData()

    override val selectFirstCategoryLiveData: SingleLiveEvent<Unit> = SingleLiveEvent()
    override val selectedCategoryLiveData: MutableLiveData<ProviderCategory> = MutableLiveData()

    override val isProductListLoading: MutableLiveData<Boolean> = MutableLiveData()
    override val isProviderLoadingLiveData: MutableLiveData<Boolean> = MutableLiveData()

    override val messageLiveData: SingleLiveEvent<String> = SingleLiveEvent()

    /**
     * Both flags start true, so observers see loading until getProviders fails or a caller clears
     * them.
     */
    init {
        isProviderLoadingLiveData.value = true
        isProductListLoading.value = true
    }

    override fun updateIsProviderLoading(isLoading: Boolean) {
        isProviderLoadingLiveData.value = isLoading
    }

    override fun updateIsProductListLoading(isLoading: Boolean) {
        isProductListLoading.value = isLoading
    }

    override fun updateSelectedCategory(category: ProviderCategory) {
        selectedCategoryLiveData.value = category
    }

    override fun getProviders(businessUnit: String) {
        launch {
            // Returning here leaves every LiveData untouched, so both loading flags remain true.
            if (businessUnit == "") {
                return@launch
            }

            val providerList = getProvidersUseCase.execute(businessUnit)

            if (providerList != null) {
                if (providerList.categories != null && providerList.categories.isNotEmpty()) {
                    providerLiveData.value = providerList

                    // Observers get the provider first and the category only one second later; the
                    // selection is the first category, which the guard above ensures exists.
                    delay(1000)
                    selectFirstCategoryLiveData.call()
                    selectedCategoryLiveData.value = providerList.categories.firstOrNull()
                } else {
                    // A provider whose categories are null or empty is handled the same way as a
                    // null provider below.
                    messageLiveData.value = "No data"
                    isProviderLoadingLiveData.value = false
                    isProductListLoading.value = false
                }
            } else {
                messageLiveData.value = "No data"
                isProviderLoadingLiveData.value = false
                isProductListLoading.value = false
            }
        }
    }

    override fun onCleared() {
        super.onCleared()

        Timber.d("ECommerceViewModelImpl: onCleared")
    }
}
