/*
 * Checks two broadcasts declared in the manifest. EPG_CLEANER, sent to the app's own package,
 * deletes epg.json under the external base dir kept in Preferences. The vod HISTORY_CLEAN
 * broadcast starts VodCleanService. Each test sends its broadcast and idles the main looper so the
 * receiver runs, then inspects the file system or the recorded service starts.
 */
package com.bradabex.viggoandroidtvlauncher.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.service.VodCleanService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Maintenance broadcasts declared in the manifest — the EPG cleaner alarm and the VOD history clean. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceBroadcastsTest {

    /**
     * A fresh folder per test, removed afterwards, that stands as the external base dir.
     */
    @Rule public TemporaryFolder ext = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void epgCleanerAlarm_deletesTheCachedGuide() throws Exception {
        // The receiver looks for int_bradabex/xmls/epg.json below the external base dir.
        File epg = new File(ext.getRoot(), "int_bradabex/xmls/epg.json");
        assertTrue(epg.getParentFile().mkdirs());
        assertTrue(epg.createNewFile());
        // Points the external base dir at the temporary root, so the receiver deletes the file
        // this test created.
        Preferences.INSTANCE.setKeyExtBaseDir(app, ext.getRoot().getPath());

        // The package is set so the broadcast reaches the app's own receiver.
        app.sendBroadcast(new Intent("com.bradabex.viggoandroidtvlauncher.EPG_CLEANER").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        assertFalse(epg.exists());
    }

    @Test
    public void vodHistoryClean_startsTheVodCleanService() {
        app.sendBroadcast(new Intent("com.tviiii.luancher.vod.HISTORY_CLEAN"));
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedService();
        // Skips starts of other services and stops at the first VodCleanService start.
        while (started != null && !VodCleanService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(VodCleanService.class.getName(), started.getComponent().getClassName());
    }
}
