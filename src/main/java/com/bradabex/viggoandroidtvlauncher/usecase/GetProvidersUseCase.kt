/*
 * Fetches the Provider for businessUnit from BradabexRepository.getProviders; a null result is
 * handed back as null.
 */
package com.bradabex.viggoandroidtvlauncher.usecase

import com.bradabex.viggoandroidtvlauncher.model.e_commerce.domain.Provider
import com.bradabex.viggoandroidtvlauncher.network.BradabexRepository

class GetProvidersUseCase(private val apiRepository: BradabexRepository) {

    suspend fun execute(businessUnit: String): Provider? {
        return apiRepository.getProviders(businessUnit)
    }
}
