/*
 * Creates ScreenOnService, sends a screen-on broadcast and idles the main looper so any receiver
 * the service registered can run. It then checks that the next started activity is a MAIN/HOME
 * intent limited to this app's package.
 */
package com.bradabex.viggoandroidtvlauncher.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** While ScreenOnService runs, the screen turning on brings the launcher's home to the front. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOnServiceTest {
    @Test
    public void screenOnBringsHomeToTheFront() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ScreenOnService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Broadcast receivers run on the main looper; without idling no activity would have been
        // started yet.
        shadowOf(Looper.getMainLooper()).idle();

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(app.getPackageName(), home.getPackage());
    }
}
