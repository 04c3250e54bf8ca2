package com.bradabex.viggoandroidtvlauncher.fragment;

import static com.bradabex.viggoandroidtvlauncher.service.DataUpdateServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.standin.GuestDataStandIn;
import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** J23: the messages tile lists the guest's messages and sends a typed one to the hotel; an empty one is not sent. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTileFragmentTest {

    @Rule public BackendStandInRule backend = new BackendStandInRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private MessagesTileFragment fragment;
    private ActivityController<FragmentActivity> host;

    /** Closes the tile, so it stops observing the shared message list. */
    @After
    public void tearDown() {
        host.destroy();
    }

    @Before
    public void setUp() throws Exception {
        GuestDataStandIn.POSTED_MESSAGES.clear();
        Preferences.INSTANCE.setGuestsInfo(app, "[{\"GuestName\":\"Dana Levi\",\"GuestLocale\":\"en_US\",\"GuestReservationId\":\"R-1001\"}]");
        TViiiiApplication tv = (TViiiiApplication) app;
        tv.getDataLayer().clearPrivateMessages();
        tv.getDataLayer().insertPrivateMessageI18n(Collections.singletonMap("en", "Welcome to the hotel, Dana!"), 501, 0, 0, "R-1001");
        tv.getDataLayer().insertPrivateMessageI18n(Collections.singletonMap("en", "Your spa booking is at 10:00."), 502, 0, 0, "R-1001");
        DataManager.INSTANCE.getMessageConfiguration().setValue(JsonOperator.INSTANCE.parseMessageConfiguration(
                new String(Files.readAllBytes(Paths.get("stubs/data/news/message_templates.json")), "UTF-8")));

        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        fragment = new MessagesTileFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    private void send(String text) {
        ((EditText) fragment.requireView().findViewById(R.id.message_input)).setText(text);
        fragment.requireView().findViewById(R.id.message_send_button).performClick();
    }

    private int listed() {
        return ((RecyclerView) fragment.requireView().findViewById(R.id.message_fragment_mess_recycler)).getAdapter().getItemCount();
    }

    @Test
    public void guestReadsMessagesAndSendsOne() throws Exception {
        assertEquals(2, listed());

        send("Extra pillows, please");
        await(() -> !GuestDataStandIn.POSTED_MESSAGES.isEmpty());
        String posted = GuestDataStandIn.POSTED_MESSAGES.get(0);
        assertTrue(posted, posted.contains("text=Extra pillows, please"));
        assertTrue(posted, posted.contains("reservation-number=R-1001"));
        assertEquals(3, listed());
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        send("");
        send("   ");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(GuestDataStandIn.POSTED_MESSAGES.isEmpty());
        assertEquals(2, listed());
        assertEquals("", ((TextView) fragment.requireView().findViewById(R.id.message_input)).getText().toString());
    }
}
