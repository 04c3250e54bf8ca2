/*
 * Tests the screen-saver service and activity. Grid screens opened through GridScreenRule start
 * ScreenSaverService, which Robolectric only records. runServiceStart finds the last such start
 * and delivers it to one ServiceController, creating the service on first use. A tick is simulated
 * by reading the service's static timerTask through reflection and running it after backdating the
 * application's last user action. Only watchdog wake-up broadcasts sent by that tick are counted.
 * After each test the service receives a pause start and the shared config is cleared.
 */
package com.bradabex.viggoandroidtvlauncher.screen_saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.activity.GridScreenRule;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.manager.SettingsConfigFixture;
import com.bradabex.viggoandroidtvlauncher.object.Config;
import com.bradabex.viggoandroidtvlauncher.object.Images;
import com.bradabex.viggoandroidtvlauncher.object.MultilangString;
import com.bradabex.viggoandroidtvlauncher.object.ScreenSaver;
import com.bradabex.viggoandroidtvlauncher.view.LauncherPanel;

import com.bradabex.standin.BackendStandInRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/** A launcher screen starts the screen-saver service, whose tick wakes the watchdog after an hour idle; opening an app or URL pauses it; the screen saver shows the hotel message and closes on a key. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSaverTest {

    /**
     * Action of the broadcast the tick sends to wake the network watchdog.
     */
    private static final String WAKE_UP = "app.network_watchdog.tviiii.WATCHDOG_WAKE_UP";
    @Rule public BackendStandInRule backend = new BackendStandInRule();
    @Rule public GridScreenRule screens = new GridScreenRule();
    private ServiceController<ScreenSaverService> service;

    @After
    public void pauseService() {
        if (service != null) {
            // A start carrying pause=true, the same extra the tests rely on to stop the countdown,
            // so the timer does not run on after the test.
            service.withIntent(new Intent().putExtra("pause", true)).startCommand(0, 2);
        }
        SettingsConfigFixture.clear();
    }

    /** Runs the last screen-saver service start the launcher made (Robolectric only records it). */
    private void runServiceStart() {
        Intent start = null;
        // Keeps the last ScreenSaverService start and drains the rest of the queue, so a later
        // call only sees new starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ScreenSaverService.class.getName().equals(i.getComponent().getClassName())) start = i;
        }
        assertNotNull("the screen saver service was not started", start);
        // The first call creates the service and delivers start id 1. Later calls reuse the same
        // instance with start id 2, so the static timer is the one the tests inspect.
        service = service == null ? Robolectric.buildService(ScreenSaverService.class, start).create().startCommand(0, 1)
                : service.withIntent(start).startCommand(0, 2);
    }

    private static TimerTask task() throws Exception {
        Field task = ScreenSaverService.class.getDeclaredField("timerTask");
        task.setAccessible(true);
        // The field is static, so it is read with a null instance.
        return (TimerTask) task.get(null);
    }

    /** Opens a grid screen, runs the service start it makes and the timer's next tick in place of waiting a minute. */
    private List<Intent> startServiceAndTick(long idleMillis) throws Exception {
        TViiiiApplication app = (TViiiiApplication) RuntimeEnvironment.getApplication();
        screens.startGrid("0");
        runServiceStart();
        // Backdating the last user action by idleMillis makes the tick see that much idle time.
        app.setLastUserAction(System.currentTimeMillis() - idleMillis);
        // Wake-ups from earlier in the test stay in the recorded broadcasts, so only those after
        // this index come from the tick.
        int before = wakeUps(app).size();
        task().run();
        List<Intent> all = wakeUps(app);
        return all.subList(before, all.size());
    }

    private static List<Intent> wakeUps(TViiiiApplication app) {
        List<Intent> wakeUps = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            if (WAKE_UP.equals(i.getAction())) wakeUps.add(i);
        }
        return wakeUps;
    }

    @Test
    public void idleForOverAnHour_tickWakesTheWatchdog() throws Exception {
        // Two hours idle is past the one-hour limit, so exactly one wake-up is expected.
        List<Intent> wakeUps = startServiceAndTick(2 * 60 * 60 * 1000L);
        assertEquals(1, wakeUps.size());
        assertTrue(wakeUps.get(0).getBooleanExtra("SHOULD_RUN_NOW", false));
    }

    @Test
    public void recentUserAction_tickDoesNotSleep() throws Exception {
        // Five minutes idle is under the hour, so the tick sends no wake-up.
        assertEquals(0, startServiceAndTick(5 * 60 * 1000L).size());
    }

    @Test
    public void urlTile_pausesTheCountdown() throws Exception {
        LauncherPanel panel = screens.startGrid("1").findViewById(R.id.lpDashboard);
        runServiceStart();
        // The view tagged 5 on grid "1" is the tile this test treats as a URL tile; clicking it
        // makes the launcher start the service again.
        panel.findViewWithTag(5).performClick();
        // Delivers that second start, which carries the pause, to the running service.
        runServiceStart();
        // the pending tick was cancelled
        assertFalse(task().cancel());
    }

    @Test
    public void screenSaver_showsHotelMessageAndClosesOnAKey() {
        // The config is published before the activity is built, because the activity reads it
        // while being set up.
        Config config = SettingsConfigFixture.publish("1234");
        Images images = new Images();
        ScreenSaver screenSaver = new ScreenSaver();
        screenSaver.setImagePath(new MultilangString(""));
        images.setScreenSaver(screenSaver);
        config.setImages(images);
        config.getTranslations().setScreenSaverMessage(new MultilangString("Good night"));

        ScreenSaverActivity activity = Robolectric.buildActivity(ScreenSaverActivity.class).setup().get();
        assertEquals("Good night", ((TextView) activity.findViewById(R.id.tvScreenSaverMessage)).getText().toString());

        // A centre key press must finish the screen saver.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(activity.isFinishing());
    }
}
