/*
 * Sends one TV command and checks that exactly two broadcasts carry it in the tv_cmd extra: the IR
 * bridge action first, then the settings app action.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A TV command goes out as two broadcasts (IR bridge and settings app), both with extra tv_cmd. */
@RunWith(RobolectricTestRunner.class)
public class TVUtilsTest {

    @Test
    public void sendTVCommand_broadcastsToBothBridgesWithTheCommand() {
        Application app = RuntimeEnvironment.getApplication();
        TVUtils.sendTVCommand(app, "power_on");

        List<Intent> sent = new ArrayList<>(); // the application's own broadcasts left out
        // Keeping only intents that carry tv_cmd drops other broadcasts the application sent, so
        // the count of two and the order are checked against the command alone.
        for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            if (i.hasExtra("tv_cmd")) sent.add(i);
        }
        assertEquals(2, sent.size());
        assertEquals("com.irNativeAPI.TVCMD", sent.get(0).getAction());
        assertEquals("app.bradabex_settings.TVCMD", sent.get(1).getAction());
        for (Intent i : sent) {
            assertEquals("power_on", i.getStringExtra("tv_cmd"));
        }
    }
}
