/*
 * Loads airports and their flight schedules for a TV screen and exposes them, together with
 * loading and header flags and one-shot events, as LiveData for a view to observe. Creating the
 * view model marks airports as loading and fires an event asking the view for an API key. That key
 * must arrive through updateApiKey before getAirports, getDepartures or getArrivals can fetch
 * anything; until then each of them posts "No api key". Each fetch runs in a coroutine that
 * catches exceptions, clears the header flag and posts a message instead of rethrowing.
 */
package com.bradabex.viggoandroidtvlauncher.ui.flights

import androidx.lifecycle.MutableLiveData
import com.bradabex.viggoandroidtvlauncher.model.e_commerce.ListItem
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Airport
import com.bradabex.viggoandroidtvlauncher.usecase.GetAirportsUseCase
import com.bradabex.viggoandroidtvlauncher.usecase.GetArrivalsUseCase
import com.bradabex.viggoandroidtvlauncher.usecase.GetDeparturesUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ralvevio.tkachuk.goodsviewer.utils.SingleLiveEvent

class FlightsViewModelImpl(
    private val getAirportsUseCase: GetAirportsUseCase,
    private val getDeparturesUseCase: GetDeparturesUseCase,
    private val getArrivalsUseCase: GetArrivalsUseCase,
) : FlightsViewModel() {
    override val apiKeyLiveData = MutableLiveData<String>()
    override val getApiKeyLiveData = SingleLiveEvent<Unit>()
    override val airportsLiveData = MutableLiveData<List<Airport>>()
    override val airportLiveData = MutableLiveData<Airport>()
    override val schedulesLiveData = MutableLiveData<List<ListItem>>()
    override val showMessageLiveData = SingleLiveEvent<String>()
    override val isShowHeaderLiveData = MutableLiveData<Boolean>()
    override val isAirportsLoadingLiveData = MutableLiveData<Boolean>()
    override val isScheduleLoadingLiveData = MutableLiveData<Boolean>()
    override val selectFirstItemLiveData = SingleLiveEvent<Unit>()

    /**
     * Airports start in the loading state. The API key request is sent at once, so the observer
     * can answer with updateApiKey.
     */
    init {
        isAirportsLoadingLiveData.value = true
        isScheduleLoadingLiveData.value = false
        isShowHeaderLiveData.value = false
        getApiKeyLiveData.call()
    }

    /**
     * Null until updateAirport or a successful getAirports sets an airport.
     */
    override val currentAirport: Airport?
        get() = airportLiveData.value

    override fun updateIsScheduleLoading(isShow: Boolean) {
        isScheduleLoadingLiveData.value = isShow
    }

    override fun updateIsAirportsLoading(isShow: Boolean) {
        isAirportsLoadingLiveData.value = isShow
    }

    override fun updateIsShowHeader(isShow: Boolean) {
        isShowHeaderLiveData.value = isShow
    }

    override fun updateApiKey(apiKey: String) {
        apiKeyLiveData.value = apiKey
    }

    override fun updateAirport(airport: Airport) {
        airportLiveData.value = airport
    }

    override fun showText(message: String) {
        showMessageLiveData.callWithValue(message)
    }

    /**
     * Rebuilds the list so that only the airport with a matching id is marked current. For
     * example, ids [1, 2, 3] and airport 2 give isCurrent false, true, false. If no list has been
     * loaded yet, the value stays null.
     */
    override fun changeAirportItemBackground(airport: Airport) {
        val list = airportsLiveData.value
            ?.map {
                it.copy(
                    isCurrent = it.id == airport.id
                )
            }
        airportsLiveData.value = list
    }

    /**
     * On success only the schedule list is replaced. A missing key or an exception resets the
     * schedule loading and header flags and posts a message.
     */
    override fun getDepartures(airportIcao: String) {
        launch {
            try {
                val apiKey = apiKeyLiveData.value ?: run {
                    isScheduleLoadingLiveData.value = false
                    isShowHeaderLiveData.value = false
                    showMessageLiveData.callWithValue("No api key")
                    return@launch
                }

                val departures = getDeparturesUseCase.execute(apiKey, airportIcao)
                schedulesLiveData.value = departures
            } catch (e: Exception) {
                isScheduleLoadingLiveData.value = false
                isShowHeaderLiveData.value = false
                showMessageLiveData.callWithValue("Something went wrong")
                e.printStackTrace()
            }
        }
    }

    /**
     * Follows the same flow as getDepartures and writes to the same schedule list, so arrivals and
     * departures replace each other.
     */
    override fun getArrivals(airportIcao: String) {
        launch {
            try {
                val apiKey = apiKeyLiveData.value ?: run {
                    isScheduleLoadingLiveData.value = false
                    isShowHeaderLiveData.value = false
                    showMessageLiveData.callWithValue("No api key")
                    return@launch
                }
                val arrivals = getArrivalsUseCase.execute(apiKey, airportIcao)
                schedulesLiveData.value = arrivals
            } catch (e: Exception) {
                isScheduleLoadingLiveData.value = false
                isShowHeaderLiveData.value = false
                showMessageLiveData.callWithValue("Something went wrong")
                e.printStackTrace()
            }
        }
    }

    override fun getAirports() {
        launch {
            try {
                // Without a key nothing is fetched. Only the header flag and a message are
                // updated.
                val apiKey = apiKeyLiveData.value ?: run {
                    isShowHeaderLiveData.value = false
                    showMessageLiveData.callWithValue("No api key")
                    return@launch
                }

                val airports = getAirportsUseCase.execute(apiKey)

                // A null or empty result stops here, before any airport, schedule or selection
                // state changes.
                if (airports.isNullOrEmpty())
                    run {
                        isShowHeaderLiveData.value = false
                        showMessageLiveData.callWithValue("No data")
                        return@launch
                    }

                // Keeps airports that already carry departures, in their original order.
                val resultAirportsList = arrayListOf<Airport>()
                for (airport in airports) {
                    if (!airport.departures.isNullOrEmpty())
                        resultAirportsList.add(airport)
                }
                // Fallback when none carry departures: one departures request per airport, run one
                // after another. An airport is kept only if its request returns a non-empty list.
                // The fetched list is stored on each kept airport.
                if (resultAirportsList.isEmpty()) {
                    for (airport in airports) {
                        val departures =
                            getDeparturesUseCase.execute(apiKey = apiKey, airport.icao)
                        if (!departures.isNullOrEmpty()) {
                            resultAirportsList.add(airport.copy(departures = departures))
                        }
                    }
                }

                // The list may be empty here. In that case no airport becomes current, but the
                // selection event below still fires.
                airportsLiveData.value = resultAirportsList

                // The first kept airport becomes current, and its own departures feed the schedule
                // list.
                val firstAirport = resultAirportsList.firstOrNull()
                firstAirport?.let {
                    schedulesLiveData.value = it.departures
                    airportLiveData.value = it
                    changeAirportItemBackground(it)
                }

                // Short pause before asking for the first item to be selected
                delay(300)
                // Tells the view to select the first airport item once the list has been
                // published.
                selectFirstItemLiveData.call()
            } catch (e: Exception) {
                isShowHeaderLiveData.value = false
                showMessageLiveData.callWithValue("Something went wrong")
                e.printStackTrace()
            }
        }
    }
}
