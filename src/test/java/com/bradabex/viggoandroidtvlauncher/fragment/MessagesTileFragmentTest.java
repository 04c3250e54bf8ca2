/*
 * Robolectric tests that host the messages tile in a bare FragmentActivity and drive it only
 * through its views: typing and clicking send, holding DPAD_CENTER on a quick-talk row, and
 * touching the input. Before attaching the fragment, setUp clears the shared record of posted
 * messages and the private messages, reloads messages from the server that BackendStandInRule
 * runs, and loads the message configuration from a JSON file. Because the fragment observes that
 * configuration, a test can replace it afterwards to switch to DIRECT mode or add a last-sent
 * record. Sends finish off the main thread, so results are polled with await on
 * GuestDataStandIn.POSTED_MESSAGES, an SMTP server's mails or the latest toast.
 */
package com.bradabex.viggoandroidtvlauncher.fragment;

import static com.bradabex.viggoandroidtvlauncher.service.DataUpdateServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bradabex.standin.BackendStandIn;
import com.bradabex.standin.BackendStandInRule;
import com.bradabex.standin.GuestDataStandIn;
import com.bradabex.standin.SmtpStandIn;
import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.adapter.MessageAdapter;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.service.DataUpdateServiceTest;
import com.bradabex.viggoandroidtvlauncher.utilities.DateUtils;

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
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The messages tile lists the guest's messages and sends a typed one or a chosen quick-talk template to the hotel (posted, or mailed in DIRECT mode); an empty one is not sent. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTileFragmentTest {

    /**
     * Its backend.backend.url() is the address that refusedPostShowsNoSuccessToast restores after
     * pointing BackendStandIn.PROPERTY at its own server.
     */
    @Rule public BackendStandInRule backend = new BackendStandInRule();

    /**
     * Cast to TViiiiApplication in setUp, so the manifest's application must be that class.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MessagesTileFragment fragment;
    /**
     * Key events in choose go through host.get(), so they reach whichever view holds focus, and
     * tearDown destroys this controller.
     */
    private ActivityController<FragmentActivity> host;

    /** Closes the tile, so it stops observing the shared message list. */
    @After
    public void tearDown() {
        host.destroy();
    }

    @Before
    public void setUp() throws Exception {
        // The list is static and outlives a test, so clearing it makes index 0 this test's first
        // post and makes the emptiness checks meaningful.
        GuestDataStandIn.POSTED_MESSAGES.clear();
        // The reservation id here is what guestReadsMessagesAndSendsOne expects as
        // reservation-number=R-1001 in the posted body.
        Preferences.INSTANCE.setGuestsInfo(app, "[{\"GuestName\":\"Dana Levi\",\"GuestLocale\":\"en_US\",\"GuestReservationId\":\"R-1001\"}]");
        TViiiiApplication tv = (TViiiiApplication) app;
        // Clearing before the refresh means the list holds only what the server returns now, the
        // two messages that listed() counts.
        tv.getDataLayer().clearPrivateMessages();
        DataUpdateServiceTest.refresh(app, "messages");
        // Set before the fragment is added, so the tile has its templates on first display; later
        // tests overwrite this value.
        DataManager.INSTANCE.getMessageConfiguration().setValue(JsonOperator.INSTANCE.parseMessageConfiguration(templates()));

        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = host.get();
        fragment = new MessagesTileFragment();
        // commitNow attaches the fragment synchronously, so requireView works straight after;
        // idling then runs work the views posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    private static String templates() throws Exception {
        // Relative to the working directory; two tests edit the "CLOUD" mode value in this text to
        // change the configuration.
        return new String(Files.readAllBytes(Paths.get("stubs/data/news/message_templates.json")), "UTF-8");
    }

    /**
     * Neither idles the looper nor waits, so callers use await or idle themselves before checking
     * results.
     */
    private void send(String text) {
        ((EditText) fragment.requireView().findViewById(R.id.message_input)).setText(text);
        fragment.requireView().findViewById(R.id.message_send_button).performClick();
    }

    /** Holds OK on a quick-talk row for the two seconds that choose it. */
    private void choose(int template) {
        // Lays out the quick-talk rows first; without it findViewHolderForAdapterPosition can
        // return null and requestFocus would throw.
        ShadowLooper.idleMainLooper();
        RecyclerView templates = fragment.requireView().findViewById(R.id.quick_talk_list);
        templates.findViewHolderForAdapterPosition(template).itemView.requestFocus();
        host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        // Advancing the main looper clock two seconds between down and up is the hold that selects
        // the focused row's template.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        host.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    private String input() {
        return ((TextView) fragment.requireView().findViewById(R.id.message_input)).getText().toString();
    }

    private int listed() {
        return ((RecyclerView) fragment.requireView().findViewById(R.id.message_fragment_mess_recycler)).getAdapter().getItemCount();
    }

    @Test
    public void guestReadsMessagesAndSendsOne() throws Exception {
        // The two messages loaded by the refresh in setUp.
        assertEquals(2, listed());
        // newest at the bottom (position 0)
        RecyclerView list = fragment.requireView().findViewById(R.id.message_fragment_mess_recycler);
        assertEquals("Welcome to the hotel, Dana!", ((MessageAdapter.ViewHolder) list.findViewHolderForAdapterPosition(1)).getText().getText().toString());

        send("Extra pillows, please");
        // Posting runs on another thread, so this polls until the server has recorded a body.
        await(() -> !GuestDataStandIn.POSTED_MESSAGES.isEmpty());
        String posted = GuestDataStandIn.POSTED_MESSAGES.get(0);
        assertTrue(posted, posted.contains("text=Extra pillows, please"));
        assertTrue(posted, posted.contains("reservation-number=R-1001"));
        // The sent message is listed at once, taking the count from 2 to 3.
        assertEquals(3, listed());
        await(() -> app.getString(R.string.mail_successfully_sent).equals(ShadowToast.getTextOfLatestToast()));

        // messages arriving while the tile is open are translated as well (the parsed ones had no msgText)
        DataUpdateServiceTest.refresh(app, "messages");
    }

    @Test
    public void chosenTemplateIsSentWithItsId() throws Exception {
        // Row 1 is the second template, which fills the input with its text.
        choose(1);
        assertEquals("May I check out late?", input());
        fragment.requireView().findViewById(R.id.message_send_button).performClick();
        await(() -> !GuestDataStandIn.POSTED_MESSAGES.isEmpty());
        String posted = GuestDataStandIn.POSTED_MESSAGES.get(0);
        // An unedited template goes out by id alone, here template-id=2 for row 1, with no text
        // field.
        assertTrue(posted, posted.contains("template-id=2"));
        assertTrue(posted, !posted.contains("text="));

        // text added to a chosen template is sent as text
        choose(1);
        ((EditText) fragment.requireView().findViewById(R.id.message_input)).append(" At 2 pm?");
        fragment.requireView().findViewById(R.id.message_send_button).performClick();
        // Size 2, because the first post is still in the list.
        await(() -> GuestDataStandIn.POSTED_MESSAGES.size() == 2);
        posted = GuestDataStandIn.POSTED_MESSAGES.get(1);
        assertTrue(posted, posted.contains("text=May I check out late? At 2 pm?"));
        assertTrue(posted, !posted.contains("template-id="));
    }

    @Test
    public void refusedPostShowsNoSuccessToast() throws Exception {
        // Port 0 lets the system pick a free port; 503 with length -1 answers with no body.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicBoolean asked = new AtomicBoolean();
        refusing.createContext("/", ex -> { asked.set(true); ex.sendResponseHeaders(503, -1); ex.close(); });
        refusing.start();
        // Redirects the app's backend calls to this server until the finally block restores the
        // rule's address.
        System.setProperty(BackendStandIn.PROPERTY, "http://127.0.0.1:" + refusing.getAddress().getPort());
        try {
            send("Extra pillows, please");
            await(asked::get);
            // Twenty rounds of 50 ms of looper time plus 25 ms of real time let the failed reply
            // reach the main thread, where a success toast would show.
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(25);
            }
            // Null means no toast was shown at all during this test.
            assertEquals(null, ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty(BackendStandIn.PROPERTY, backend.backend.url());
            refusing.stop(0);
        }
    }

    @Test
    public void directModeMailsTheChosenTemplateToItsAddressAndATypedMessageToTheHotel() throws Exception {
        SmtpStandIn smtp = new SmtpStandIn();
        // "DIRECT" with smtpSettings aimed at the local SmtpStandIn port makes sends go out as
        // mail instead of posts.
        DataManager.INSTANCE.getMessageConfiguration().setValue(JsonOperator.INSTANCE.parseMessageConfiguration(templates().replace("\"CLOUD\"",
                "\"DIRECT\", \"smtpSettings\": {\"mailHost\": \"127.0.0.1\", \"port\": \"" + smtp.port() + "\", \"username\": \"room101@hotel.example\"}")));

        choose(0);
        fragment.requireView().findViewById(R.id.message_send_button).performClick();
        await(() -> !smtp.mails.isEmpty());
        // The chosen template is mailed to its own address, and the typed message below to the
        // hotel's.
        assertEquals(Collections.singletonList("frontdesk@hotel.example"), smtp.mails.get(0).recipients);
        send("Late checkout, please");
        await(() -> smtp.mails.size() == 2);
        assertEquals(Collections.singletonList("reception@hotel.example"), smtp.mails.get(1).recipients);
        smtp.stop();
    }

    @Test
    public void inputTakesTextAgainTenSecondsAfterTheLastMessage() throws Exception {
        // A lastSenderMessageLogObj timestamped now records a message as just sent, which starts
        // the ten-second wait.
        DataManager.INSTANCE.getMessageConfiguration().setValue(JsonOperator.INSTANCE.parseMessageConfiguration(templates().replace("\"CLOUD\"",
                "\"CLOUD\", \"lastSenderMessageLogObj\": {\"timestampReceived\": \"" + DateUtils.getStringDateNow() + "\"}")));
        ShadowLooper.idleMainLooper();
        EditText input = fragment.requireView().findViewById(R.id.message_input);
        // A touch on the input triggers the check, which disables it while the last message is
        // under ten seconds old.
        input.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        assertFalse(input.isEnabled());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(input.isEnabled());
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        // Both an empty and a whitespace-only text count as empty, so neither is posted.
        send("");
        send("   ");
        // Gives any send that was started time to post before the checks.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(GuestDataStandIn.POSTED_MESSAGES.isEmpty());
        assertEquals(2, listed());
        // After the blank send, the input is left empty, not holding the spaces.
        assertEquals("", ((TextView) fragment.requireView().findViewById(R.id.message_input)).getText().toString());
    }
}
