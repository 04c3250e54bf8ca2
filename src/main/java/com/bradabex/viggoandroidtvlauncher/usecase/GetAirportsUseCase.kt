/*
 * Passes apiKey to BradabexRepository.getAirports and returns its Airport list unchanged.
 */
package com.bradabex.viggoandroidtvlauncher.usecase

import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Airport
import com.bradabex.viggoandroidtvlauncher.network.BradabexRepository
import java.text.ParseException

class GetAirportsUseCase(private val apiRepository: BradabexRepository){
    /**
     * Nothing is caught here, so repository exceptions reach the caller.
     */
    @Throws(ParseException::class)
    suspend fun execute(apiKey: String): List<Airport> {
        return apiRepository.getAirports(apiKey)
    }
}
