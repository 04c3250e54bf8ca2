/*
 * Runs SmartManagerService once against the BackendStandInRule backend and checks the result four
 * ways: the files written to the base dir's xmls folder, the progress broadcasts, the module
 * reports the backend received, and the activity started at the end. runSmartManager stores a
 * registration id and starts the service. It waits for the closing report and the cleared running
 * flag, then checks that progress only rises and ends at 97 or more. The second test overrides the
 * MD5 the backend announces for one file.
 */
package com.bradabex.viggoandroidtvlauncher.smart_manager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.bradabex.standin.BackendStandIn;
import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Smart Manager downloads the stand-in's configuration and writes its files under the base dir. */
@RunWith(RobolectricTestRunner.class)
public class SmartManagerServiceTest {

    /**
     * Files whose written copy must match, by MD5, the source copy under stubs/data/backend.
     */
    private static final String[] FILES = {"screens.json", "news.json", "message_configuration.json",
            "googleweather.xml", "forecast.json", "strings.json", "tv_channels.json", "tv_categories.json"};

    @Rule
    public BackendStandInRule backend = new BackendStandInRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 rounds, each idling the main looper for 100 ms of shadow time and
        // sleeping 50 ms of real time, so both looper posts and worker threads can progress; at
        // most about 15 seconds of real time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private List<Integer> progress() {
        List<Integer> percents = new ArrayList<>();
        // a copy: the service broadcasts from its worker threads meanwhile
        for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            if ("app.smart_manager.tviiii.PROGRESS_UPDATE".equals(i.getAction())) {
                // -1 stands for a progress broadcast without the percent extra.
                percents.add(i.getIntExtra("currentProgressPercent", -1));
            }
        }
        return percents;
    }

    private File xmls() {
        return new File(Preferences.INSTANCE.getKeyBaseDir(app), "xmls");
    }

    private void runSmartManager() throws InterruptedException {
        Preferences.INSTANCE.setKeyRegid(app, "ABCD-1234");
        Robolectric.buildService(SmartManagerService.class).create().startCommand(0, 1);
        // the service's own end: its closing report, and the running flag it clears last
        await(() -> finalReport() != null && "false".equals(Preferences.INSTANCE.getKeyUpdateConfigRunning(app)));
        List<Integer> percents = progress();
        // Comparing the list with its sorted copy fails on any drop, as in [0, 40, 35]; equal
        // repeats such as [0, 40, 40] pass.
        assertEquals("never back", percents.stream().sorted().collect(Collectors.toList()), percents);
        // The last percent must reach 97, so a run that stops partway fails here.
        assertTrue(String.valueOf(percents), percents.get(percents.size() - 1) >= 97);
    }

    /** The closing report; step reports (CURRENT_STEP) may come before it. */
    private Map<String, String> finalReport() {
        // Holds the list's lock while iterating, since reports can still arrive while the test
        // polls.
        synchronized (backend.backend.moduleReports) {
            for (Map<String, String> report : backend.backend.moduleReports) {
                // The first report whose status is not CURRENT_STEP counts as the closing one;
                // until it arrives this returns null.
                if (!"CURRENT_STEP".equals(report.get("ReportStatus"))) return report;
            }
            return null;
        }
    }

    @Test
    public void downloadsConfigurationFilesWithProgress() throws Exception {
        runSmartManager();

        for (String name : FILES) {
            // Compares the MD5 of the source and the written copy, with the file name as the
            // failure message.
            assertEquals(name, BackendStandIn.md5(new File("stubs/data/backend", name)), BackendStandIn.md5(new File(xmls(), name)));
        }
        // blacklist.xml is only required to exist, not compared.
        assertTrue(new File(xmls(), "blacklist.xml").isFile());
        // Progress must start at 0.
        assertEquals(0, (int) progress().get(0));
        Map<String, String> report = finalReport();
        assertEquals("COMPLETED", report.get("ReportStatus"));
        // every item counted (they run on a pool), the box goes home a second later
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(String.valueOf(home), home != null && home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void fileFailingMd5CheckIsNotKept() throws Exception {
        // Overrides the checksum announced for news.json; the test expects that file to be
        // discarded and named in the report while the other files are still kept.
        backend.backend.announcedMd5.put("news.json", "00000000000000000000000000000000");
        runSmartManager();

        assertFalse(new File(xmls(), "news.json").exists());
        assertTrue(new File(xmls(), "screens.json").isFile());
        Map<String, String> report = finalReport();
        assertEquals("COMPLETED_WITH_ERRORS", report.get("ReportStatus"));
        // The raw data names the item without its extension, "news" rather than "news.json".
        assertTrue(report.get("ReportRawData").contains("news : Downloaded file is corrupted"));
    }
}
