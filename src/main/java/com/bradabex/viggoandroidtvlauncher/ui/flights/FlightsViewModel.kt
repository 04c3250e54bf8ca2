/*
 * Defines the abstract contract a flights screen view model fulfils on top of BaseViewModel.
 * Commands load airports and load departures or arrivals for an ICAO code, and they update loading
 * flags, header visibility, the selected airport and the API key. LiveData streams carry results,
 * loading state and messages for the UI to observe, and implementations own the state behind them.
 */
package com.bradabex.viggoandroidtvlauncher.ui.flights

import androidx.lifecycle.LiveData
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Airport
import com.bradabex.viggoandroidtvlauncher.view_model.BaseViewModel

abstract class FlightsViewModel : BaseViewModel() {

    abstract fun showText(message: String)

    abstract fun getAirports()

    abstract val airportsLiveData: LiveData<List<Airport>>

    abstract val isAirportsLoadingLiveData: LiveData<Boolean>
    abstract val isScheduleLoadingLiveData: LiveData<Boolean>
    abstract val isShowHeaderLiveData: LiveData<Boolean>

    abstract val airportLiveData: LiveData<Airport>
    /**
     * Nullable, so callers must handle the case where no airport has been chosen yet.
     */
    abstract val currentAirport: Airport?

    abstract val schedulesLiveData: LiveData<List<ListItem>>

    abstract fun getDepartures(airportIcao: String)
    abstract fun getArrivals(airportIcao: String)

    abstract fun updateIsAirportsLoading(isShow: Boolean)
    abstract fun updateIsScheduleLoading(isShow: Boolean)
    abstract fun updateIsShowHeader(isShow: Boolean)

    abstract fun updateAirport(airport: Airport)
    abstract fun changeAirportItemBackground(airport: Airport)

    //selectFirstItemLiveData
    abstract val selectFirstItemLiveData : LiveData<Unit>

    abstract fun updateApiKey(apiKey: String)
    abstract val apiKeyLiveData: LiveData<String>
    /**
     * Emits Unit as a bare trigger, unlike apiKeyLiveData, which carries the key text itself.
     */
    abstract val getApiKeyLiveData: LiveData<Unit>

    abstract val showMessageLiveData: LiveData<String>

}
