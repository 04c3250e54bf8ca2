/*
 * Tests the UPDATE_DATA path. A broadcast with a dataType extra starts DataUpdateService, whose
 * work is run directly. The tests check what it wrote under the base dir's xmls folder, in
 * DataManager and in Preferences, and which broadcasts and services it started. Other test classes
 * use the static helpers: refresh does the whole broadcast-to-service run, handle calls a
 * service's onHandleIntent by reflection, and await polls a condition while advancing the main
 * looper.
 */
package com.bradabex.viggoandroidtvlauncher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.constants.Settings;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** UPDATE_DATA broadcast → DataUpdateService fetches, stores and announces the data. */
@RunWith(RobolectricTestRunner.class)
public class DataUpdateServiceTest {

    @Rule public BackendStandInRule backend = new BackendStandInRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the manifest's UPDATE_DATA broadcast and runs the service start it makes, as the IntentService would. */
    public static Intent refresh(Application app, String dataType) throws Exception {
        // Cleared so the next recorded start read below is the one this broadcast caused.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Settings.INSTANCE.getINTENT_UPDATE_DATA()).putExtra("dataType", dataType));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", started);
        assertEquals(DataUpdateService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent runs synchronously on the test thread rather than on a worker, so its
        // results are in place when this returns.
        handle(Robolectric.buildService(DataUpdateService.class, started).create().get(), started);
        ShadowLooper.idleMainLooper();
        return started;
    }

    public static void handle(Service service, Intent intent) throws Exception {
        // getDeclaredMethod only finds methods declared by the service's own class, so the service
        // must declare onHandleIntent itself, not inherit it.
        Method m = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(service, intent);
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds, each advancing 100 ms of looper time and sleeping 10 ms of real
        // time: about 30 s simulated before the timeout assertion.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private File xml(String name) {
        // The base dir string is joined without a separator, so it must already end with one.
        return new File(Preferences.INSTANCE.getKeyBaseDir(app) + "xmls/" + name);
    }

    @Test
    public void messagesRefresh_storesEachGuestsMessagesAndAnnouncesThem() throws Exception {
        TViiiiApplication tv = (TViiiiApplication) app;
        tv.getDataLayer().clearPrivateMessages();
        refresh(app, "messages");

        // R-1001 gets two messages and R-1002 one, so messages are stored per reservation.
        assertEquals(2, tv.getDataLayer().getAllPrivateMessages("R-1001").size());
        assertEquals(1, tv.getDataLayer().getAllPrivateMessages("R-1002").size());
        assertTrue(xml("messages.xml").exists());
        assertTrue(Preferences.INSTANCE.getNeedToNotificateAboutNewMessages(app));
        assertTrue(new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                .anyMatch(i -> Settings.INSTANCE.getINTENT_NEW_MESSAGE_POPUP().equals(i.getAction())));
    }

    @Test
    public void weatherRefresh_writesWeatherAndForecast() throws Exception {
        // Deleted first, so the exists check below proves this refresh wrote the file.
        xml("forecast.json").delete();
        refresh(app, "WEATHER");
        assertTrue(xml("googleweather.xml").exists());
        // The forecast is written after refresh returns, so the test waits for the file.
        await(() -> xml("forecast.json").exists());
        assertNotNull(DataManager.INSTANCE.getForecast().getValue());
    }

    @Test
    public void newsRefresh_publishesNewsAndReportsSuccess() throws Exception {
        refresh(app, "news");
        assertTrue(xml("news.json").exists());
        assertFalse(DataManager.INSTANCE.getNews().getValue().isEmpty());
        // refresh already took the DataUpdateService start from the queue, so the next recorded
        // start is the report.
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals(ReportIntentService.class.getName(), report.getComponent().getClassName());
        assertEquals(3, report.getIntExtra(ReportIntentService.EXTRA_KEY_REPORTER, 0));
    }

    @Test
    public void unknownDataType_downloadsNothing() throws Exception {
        refresh(app, "horoscope");
        // With the DataUpdateService start already consumed, an unknown type leaves nothing else
        // started.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
