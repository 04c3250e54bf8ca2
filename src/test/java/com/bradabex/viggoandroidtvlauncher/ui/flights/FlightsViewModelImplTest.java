/*
 * Tests FlightsViewModelImpl directly, with real use cases over a loopback HttpServer that
 * ShopStandIn fills from stubs/data/shop. Once an API key is set, getAirports keeps only airports
 * whose departures request returns flights. It marks the kept one current and fills the schedule
 * with its departures. getDepartures and getArrivals then replace that schedule. Without a key
 * nothing loads and a "No api key" message is shown instead.
 */
package com.bradabex.viggoandroidtvlauncher.ui.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradabex.standin.ShopStandIn;
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Airport;
import com.bradabex.viggoandroidtvlauncher.model.flightSchedules.domain.Departure;
import com.bradabex.viggoandroidtvlauncher.network.BradabexApiClient;
import com.bradabex.viggoandroidtvlauncher.network.BradabexRepositoryImpl;
import com.bradabex.viggoandroidtvlauncher.usecase.GetAirportsUseCase;
import com.bradabex.viggoandroidtvlauncher.usecase.GetArrivalsUseCase;
import com.bradabex.viggoandroidtvlauncher.usecase.GetDeparturesUseCase;
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Airports, then departures and arrivals of the chosen airport, from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlightsViewModelImplTest {

    private HttpServer server;
    private FlightsViewModelImpl viewModel;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ShopStandIn.register(server, new File("stubs/data/shop"));
        server.start();
        // The override property sends the client to this server; tearDown clears it so later tests
        // are unaffected.
        System.setProperty(NetUtils.BACKEND_OVERRIDE_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        BradabexRepositoryImpl repository = new BradabexRepositoryImpl(
                BradabexApiClient.INSTANCE.getClient(NetUtils.RequestTipe.SIMPLE, NetUtils.ConverterTipe.GSON));
        viewModel = new FlightsViewModelImpl(new GetAirportsUseCase(repository),
                new GetDeparturesUseCase(repository), new GetArrivalsUseCase(repository));
    }

    @After
    public void tearDown() {
        System.clearProperty(NetUtils.BACKEND_OVERRIDE_PROPERTY);
        server.stop(0);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each running 100 ms of main looper time and sleeping 10 ms of real
        // time, so it gives up after about 5 seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void airportsThenDeparturesAndArrivals() throws Exception {
        // Without a key getAirports only reports "No api key", as the last test shows.
        viewModel.updateApiKey("key");
        viewModel.getAirports();
        await(() -> viewModel.getAirportsLiveData().getValue() != null);

        // No airport carries departures, so only those whose own departures request has flights stay.
        List<Airport> airports = viewModel.getAirportsLiveData().getValue();
        // Of the airports the backend lists, exactly one is kept.
        assertEquals(1, airports.size());
        assertEquals("XHBI", airports.get(0).getIcao());
        assertTrue(airports.get(0).isCurrent());
        assertEquals("XHBI", viewModel.getCurrentAirport().getIcao());

        viewModel.getDepartures("XHBI");
        // XHBI's departures hold two flights, EX101 first.
        await(() -> viewModel.getSchedulesLiveData().getValue().size() == 2);
        assertEquals("EX101", ((Departure) viewModel.getSchedulesLiveData().getValue().get(0)).getFlight());

        viewModel.getArrivals("XHBI");
        // Arrivals replace the same schedule LiveData and hold one flight.
        await(() -> viewModel.getSchedulesLiveData().getValue().size() == 1);
    }

    @Test
    public void firstKeptAirportShowsItsFetchedDepartures() throws Exception {
        viewModel.updateApiKey("key");
        viewModel.getAirports();
        await(() -> viewModel.getAirportsLiveData().getValue() != null);

        // The schedule comes from the airports request alone, with no getDepartures call.
        assertEquals(2, viewModel.getSchedulesLiveData().getValue().size());
        // The first entry is the same EX101 departure that getDepartures returns in the previous
        // test.
        assertEquals("EX101", ((Departure) viewModel.getSchedulesLiveData().getValue().get(0)).getFlight());
    }

    @Test
    public void withoutApiKeyNothingIsFetched() throws Exception {
        viewModel.getAirports();
        await(() -> "No api key".equals(viewModel.getShowMessageLiveData().getValue()));
        // Airports stay null because no request ran without a key.
        assertNull(viewModel.getAirportsLiveData().getValue());
        // The header flag is FALSE rather than null, so the view model sets it on this path as
        // well.
        assertEquals(Boolean.FALSE, viewModel.isShowHeaderLiveData().getValue());
    }
}
