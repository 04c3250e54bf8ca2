/*
 * Hosts FlightsFragment in a bare FragmentActivity with a registration id stored and walks through
 * the tile. Airports load and the first is clicked; its two departures show with the schedule
 * header visible. The arrivals tab then replaces them with one arrival. Waiting uses the await
 * shared from DataUpdateServiceTest.
 */
package com.bradabex.viggoandroidtvlauncher.ui.flights;

import static com.bradabex.viggoandroidtvlauncher.service.DataUpdateServiceTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The flights tile's fragment lists the airports and, once one is picked, its departures, then arrivals. */
@RunWith(RobolectricTestRunner.class)
public class FlightsFragmentTest {

    @Rule public BackendStandInRule backend = new BackendStandInRule();

    @Test
    public void airportThenDeparturesAndArrivals() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Preferences.INSTANCE.setKeyRegid(app, "ABCD-1234");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FlightsFragment flights = new FlightsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, flights).commitNow();
        View root = flights.requireView();

        RecyclerView airports = root.findViewById(R.id.rv_airports);
        await(() -> airports.getAdapter().getItemCount() > 0);
        // A manual layout pass at 1200x200 creates the view holders; without it
        // findViewHolderForAdapterPosition returns null.
        airports.measure(0, 0);
        airports.layout(0, 0, 1200, 200);
        airports.findViewHolderForAdapterPosition(0).itemView.performClick();

        RecyclerView schedule = root.findViewById(R.id.rv_schedule);
        await(() -> schedule.getAdapter().getItemCount() > 0);
        assertEquals(2, schedule.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_schedule_header).getVisibility());
        // the departures request that choosing the first airport sends is answered before the
        // other tab is picked (a later answer would replace the arrivals)
        Job requests = JobKt.getJob(new ViewModelProvider(flights).get(FlightsViewModel.class).getCoroutineContext());
        await(() -> !requests.getChildren().iterator().hasNext());

        root.findViewById(R.id.cl_arrivals).performClick();
        // The arrivals answer holds one flight, which replaces the two departures in the same
        // list.
        await(() -> schedule.getAdapter().getItemCount() == 1);
    }
}
