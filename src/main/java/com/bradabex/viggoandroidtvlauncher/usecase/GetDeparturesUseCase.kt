/*
 * Passes apiKey and iata to BradabexRepository.getDepartures and returns its Departure list
 * unchanged.
 */
package com.bradabex.viggoandroidtvlauncher.usecase

import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Departure
import com.bradabex.viggoandroidtvlauncher.network.BradabexRepository
import java.text.ParseException

class GetDeparturesUseCase(private val apiRepository: BradabexRepository){
    /**
     * The annotation declares ParseException to Java callers; nothing is caught here.
     */
    @Throws(ParseException::class)
    suspend fun execute(apiKey: String, iata: String): List<Departure> {
        return apiRepository.getDepartures(apiKey, iata)
    }
}
