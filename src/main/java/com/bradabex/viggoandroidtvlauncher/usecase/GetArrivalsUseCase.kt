/*
 * Passes apiKey and iata to BradabexRepository.getArrivals and returns its Arrival list unchanged.
 */
package com.bradabex.viggoandroidtvlauncher.usecase

import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Arrival
import com.bradabex.viggoandroidtvlauncher.network.BradabexRepository
import java.text.ParseException

class GetArrivalsUseCase(private val apiRepository: BradabexRepository){
    /**
     * The annotation declares ParseException to Java callers; nothing is caught here.
     */
    @Throws(ParseException::class)
    suspend fun execute(apiKey: String, iata: String): List<Arrival> {
        return apiRepository.getArrivals(apiKey, iata)
    }
}
