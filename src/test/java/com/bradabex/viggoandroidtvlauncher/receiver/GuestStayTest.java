package com.bradabex.viggoandroidtvlauncher.receiver;

import static com.bradabex.viggoandroidtvlauncher.service.DataUpdateServiceTest.await;
import static com.bradabex.viggoandroidtvlauncher.service.DataUpdateServiceTest.handle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.dao.DataLayer;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.manager.LocaleManager;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.service.CleanerService;
import com.bradabex.viggoandroidtvlauncher.service.DataUpdateServiceTest;
import com.bradabex.viggoandroidtvlauncher.service.GuestCheckoutIntentService;
import com.bradabex.viggoandroidtvlauncher.service.GuestInfoReceiverIntentService;
import com.bradabex.viggoandroidtvlauncher.service.HotelNameReceiverIntentService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** Guest check-in (NEW_GUEST), clear name, check-out (GUEST_CHECKOUT), midday clean (offline only), wipe of messages. */
@RunWith(RobolectricTestRunner.class)
public class GuestStayTest {

    @Rule public BackendStandInRule backend = new BackendStandInRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private DataLayer db;

    @Before
    public void setUp() {
        // The DataLayer belongs to the application, so the receivers and services under test use
        // the same database.
        db = ((TViiiiApplication) app).getDataLayer();
        db.clearPrivateMessages();
        // Drops service starts recorded before the test, so they are not mistaken for ones caused
        // by its broadcasts.
        shadowOf(app).clearStartedServices();
        // The box already speaks the guests' and the default locale, so no translation run starts.
        LocaleManager.Companion.getInstance().setLocale(app, "en_US");
    }

    private List<Intent> broadcast(String action) {
        shadowOf(app).clearStartedServices();
        // The intent names no component or package, so only receivers registered for the action
        // pick it up.
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
        List<Intent> started = new java.util.ArrayList<>();
        // Drains Robolectric's queue of started services in order; getNextStartedService returns
        // null once it is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i);
        return started;
    }

    private void run(Class<? extends android.app.Service> type, Intent intent) throws Exception {
        handle(Robolectric.buildService(type, intent).create().get(), intent);
        ShadowLooper.idleMainLooper();
    }

    private int count(String reservation) {
        List<?> messages = db.getAllPrivateMessages(reservation);
        // A null result is counted as zero messages.
        return messages == null ? 0 : messages.size();
    }

    private void storeMessageFor(String reservation) {
        db.insertPrivateMessageI18n(Collections.singletonMap("en", "hello"), 9, 0, 0, reservation);
    }

    @Test
    public void newGuest_checksInTheGuestAndHotel() throws Exception {
        // A message for an earlier reservation, which the check-in is expected to remove.
        storeMessageFor("R-0999");
        List<Intent> started = broadcast(Settings.INSTANCE.getINTENT_NEW_GUEST_NAME());
        List<String> names = started.stream().map(i -> i.getComponent().getClassName()).collect(Collectors.toList());
        assertTrue(names.toString(), names.contains(GuestInfoReceiverIntentService.class.getName()));
        assertTrue(names.toString(), names.contains(HotelNameReceiverIntentService.class.getName()));
        // Each recorded start is run as its own service, in the order the receiver started them.
        for (Intent i : started) {
            if (i.getComponent().getClassName().equals(GuestInfoReceiverIntentService.class.getName()))
                run(GuestInfoReceiverIntentService.class, i);
            if (i.getComponent().getClassName().equals(HotelNameReceiverIntentService.class.getName()))
                run(HotelNameReceiverIntentService.class, i);
        }

        assertTrue(Preferences.INSTANCE.getGuestsInfo(app).contains("R-1002"));
        assertEquals("Dana Levi", DataManager.INSTANCE.getGuestName().getValue());
        assertEquals("Hotel Example Bay", Preferences.INSTANCE.getHotelName(app).trim());
        // Messages of the previous reservation are gone after the new guest is taken in.
        assertTrue("previous guest's messages are gone", count("R-0999") == 0);

        // 8 s later: UI refresh and the cleaner app's CLEAR.
        ShadowLooper.idleMainLooper(9, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                .anyMatch(i -> Settings.INSTANCE.getINTENT_MIDDAY_SYSTEM_CLEAN_TO_CLEANER_APP().equals(i.getAction())));
    }

    @Test
    public void clearGuestName_forgetsTheGuestOnly() {
        Preferences.INSTANCE.setGuestsInfo(app, "[{\"GuestName\":\"Dana\"}]");
        storeMessageFor("R-1001");
        List<Intent> started = broadcast(Settings.INSTANCE.getINTENT_CLEAR_GUEST_NAME());
        // Clearing the name starts no service.
        assertTrue(started.isEmpty());
        assertEquals("", Preferences.INSTANCE.getGuestsInfo(app));
        // The key UID is reset to "0" along with the guest info.
        assertEquals("0", Preferences.INSTANCE.getKeyUID(app));
        // The stored message survives: only the guest details are forgotten.
        assertEquals(1, count("R-1001"));
    }

    @Test
    public void checkout_wipesGuestAndMessages_andNextMessagesStillArrive() throws Exception {
        Preferences.INSTANCE.setGuestsInfo(app, "[{\"GuestName\":\"Dana\"}]");
        storeMessageFor("R-1001");
        List<Intent> started = broadcast(Settings.INSTANCE.getINTENT_GUEST_CHECKOUT());
        // Check-out starts exactly one service, the checkout service.
        assertEquals(1, started.size());
        assertEquals(GuestCheckoutIntentService.class.getName(), started.get(0).getComponent().getClassName());
        run(GuestCheckoutIntentService.class, started.get(0));
        assertEquals("", Preferences.INSTANCE.getGuestsInfo(app));
        assertTrue(count("R-1001") == 0);

        // The next refresh adds to the (emptied) new-message list and announces the messages.
        Preferences.INSTANCE.setNeedToNotificateAboutNewMessages(app, false);
        DataUpdateServiceTest.refresh(app, "messages");
        // Two messages for R-1001 arrive again, the same count the messages refresh test expects,
        // so the checkout wipe does not block new ones.
        assertEquals(2, count("R-1001"));
        assertTrue(Preferences.INSTANCE.getNeedToNotificateAboutNewMessages(app));
    }

    @Test
    public void middayClean_runsOnlyOffline_andCleansWhenTheGuestChanged() throws Exception {
        // With the default network online, the midday clean starts nothing.
        assertTrue("online: no cleaner", broadcast(Settings.INSTANCE.getINTENT_MIDDAY_SYSTEM_CLEAN()).isEmpty());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the cleaner can be run online again later.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the box count as offline, so the receiver starts the
        // cleaner.
        shadowOf(cm).setActiveNetworkInfo(null);
        List<Intent> started = broadcast(Settings.INSTANCE.getINTENT_MIDDAY_SYSTEM_CLEAN());
        assertEquals(1, started.size());
        assertEquals(CleanerService.class.getName(), started.get(0).getComponent().getClassName());

        // The cleaner itself fetches the guest list once the box is online again.
        shadowOf(cm).setActiveNetworkInfo(online);
        // Stores a guest list and a message for the cleaner to act on; the asserts below check
        // both are gone and that a new-guest broadcast was sent.
        Preferences.INSTANCE.setGuestsInfo(app, "[{\"GuestName\":\"Someone else\"}]");
        storeMessageFor("R-1001");
        run(CleanerService.class, started.get(0));
        assertTrue(count("R-1001") == 0);
        assertEquals("", Preferences.INSTANCE.getGuestsInfo(app));
        assertTrue(new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                .anyMatch(i -> Settings.INSTANCE.getINTENT_NEW_GUEST_NAME().equals(i.getAction())));
    }

    @Test
    public void cleanMessages_wipesMessagesAndRefreshesUi() throws Exception {
        storeMessageFor("R-1001");
        Preferences.INSTANCE.setNeedToNotificateAboutNewMessages(app, true);
        app.sendBroadcast(new Intent(Settings.INSTANCE.getINTENT_CLEAR_MESSAGES()));
        // The wipe is not finished when sendBroadcast returns, so await polls until the notify
        // flag drops or its rounds run out.
        await(() -> !Preferences.INSTANCE.getNeedToNotificateAboutNewMessages(app));
        assertTrue(count("R-1001") == 0);
        assertTrue(new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                .anyMatch(i -> Settings.INSTANCE.getINTENT_UI_REFRESH().equals(i.getAction())));
    }
}
