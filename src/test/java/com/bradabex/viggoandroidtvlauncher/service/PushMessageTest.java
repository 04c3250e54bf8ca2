/*
 * Drives the push path end to end in Robolectric: push() broadcasts a message the way Pushy
 * delivers it, lets the main looper run the receiver, then finds the GcmIntentService start among
 * the started services and runs its handler on the test thread. Each test then checks what the
 * service did through started activities or recorded broadcasts. For a non-JSON message it checks
 * the requests seen by the BackendStandInRule backend. The rules give every test a fresh backend
 * and a temporary folder; only the sync test uses the folder.
 */
package com.bradabex.viggoandroidtvlauncher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** A push delivered to PushyBroadcastReceiver is handled by GcmIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Rule
    public BackendStandInRule backend = new BackendStandInRule();
    @Rule
    public TemporaryFolder box = new TemporaryFolder();

    /**
     * The Robolectric application, whose shadow records every broadcast, started service and
     * started activity that the assertions read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Delivers the push as Pushy does and runs the service the receiver started. */
    private void push(String message) {
        app.sendBroadcast(new Intent("pushy.me").setPackage(app.getPackageName()).putExtra("message", message));
        // The receiver runs on the main looper, so without idling no service would have been
        // started yet.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        // Skips any other services the receiver started; a push that starts no GcmIntentService
        // ends this loop with a NullPointerException once getNextStartedService runs dry and
        // returns null.
        while (!GcmIntentService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // handleIntent calls onHandleIntent on this thread, so the service's work is done before
        // push() returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        // Keeps the last match, so among repeated actions the newest broadcast wins, and returns
        // null when none has the action; toArray takes a snapshot instead of iterating the live
        // list.
        for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) if (action.equals(i.getAction())) found = i;
        return found;
    }

    @Test
    public void startExternalAppLaunchesThePackage() {
        ComponentName guestApp = new ComponentName("com.example.guestapp", "com.example.guestapp.Main");
        // The activity is registered with a MAIN/LAUNCHER filter, which is what a launch-intent
        // lookup for the package queries, so both this step and the filter below are needed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(guestApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(guestApp, launcher);

        push("{\"actions\":[{\"action\":\"startExternalApp\",\"keys\":[{\"key\":\"packageName\",\"value\":\"com.example.guestapp\"}]}]}");

        assertEquals(guestApp, shadowOf(app).getNextStartedActivity().getComponent());
        // The service also broadcasts this action for a handled push; only its presence is
        // checked.
        assertNotNull(lastBroadcast("GOT_PUSH_NOTI_DO_NOT_REG_AGAIN"));
    }

    @Test
    public void byodNotLaunchedWithoutNetworkWatchdog() {
        ComponentName byod = new ComponentName("tv.bradabex.byod", "tv.bradabex.byod.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(byod);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(byod, launcher);

        // Same message shape and launcher entry as the guest app, yet for this package no activity
        // may start.
        push("{\"actions\":[{\"action\":\"startExternalApp\",\"keys\":[{\"key\":\"packageName\",\"value\":\"tv.bradabex.byod\"}]}]}");

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void otherActionsAreBroadcastEachWithItsOwnExtras() {
        // Two actions in one message: the first carries two keys and the second has no keys field
        // at all, so each key must end up as a string extra on its own action's broadcast only.
        push("{\"actions\":[{\"action\":\"app.example.guest.SHOW\",\"keys\":[{\"key\":\"room\",\"value\":\"101\"},{\"key\":\"text\",\"value\":\"hi\"}]},"
                + "{\"action\":\"app.example.guest.HIDE\"}]}");

        Intent sent = lastBroadcast("app.example.guest.SHOW");
        assertEquals("101", sent.getStringExtra("room"));
        assertEquals("hi", sent.getStringExtra("text"));
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach apps that were never started or
        // were force-stopped.
        assertTrue((sent.getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0);
        // the next action has no keys, and carries none
        assertNull(lastBroadcast("app.example.guest.HIDE").getExtras());
    }

    @Test
    public void nonJsonMessageStartsSync() throws Exception {
        // The sync path needs a stored registration id, and boxDir points the backend's files at
        // the temporary folder.
        Preferences.INSTANCE.setKeyRegid(app, "ABCD-1234");
        backend.backend.boxDir = box.getRoot().getPath();

        // Text that does not parse as JSON takes the sync branch instead of the actions branch.
        push("sync now");

        // The sync runs off this thread, so this polls up to 300 times 50 ms, about 15 seconds,
        // until seven macro answers have arrived; the assertion reads only the first.
        for (int i = 0; i < 300 && backend.backend.macroAnswers.size() < 7; i++) Thread.sleep(50);
        assertEquals("77", backend.backend.macroAnswers.get(0).get("LogId"));
    }
}
