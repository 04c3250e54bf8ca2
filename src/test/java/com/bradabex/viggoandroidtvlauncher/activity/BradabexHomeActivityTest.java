/*
 * Checks which screen BradabexHomeActivity starts from screens.json, using MainActivityStartTest's
 * shared file, box registration and looper helpers. firstScreenFor writes a temp copy with
 * tvTemplateType replaced, so one file serves every template value; the last test checks that the
 * reminder broadcast still opens its dialog after the screen has gone through pause and resume.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The legacy home loads screens.json and opens the first screen in the config's template. */
@RunWith(RobolectricTestRunner.class)
public class BradabexHomeActivityTest {

    private static String firstScreenFor(String template) throws Exception {
        // replaceFirst matches only a tvTemplateType of 2, with any spacing around the colon; for
        // "2" the copy equals the original.
        String json = new String(Files.readAllBytes(MainActivityStartTest.SCREENS.toPath()), StandardCharsets.UTF_8)
                .replaceFirst("\"tvTemplateType\"\\s*:\\s*2", "\"tvTemplateType\": " + template);
        File copy = File.createTempFile("screens", ".json");
        Files.write(copy.toPath(), json.getBytes(StandardCharsets.UTF_8));
        MainActivityStartTest.registeredBox(copy);
        Preferences.INSTANCE.setAccessibilityEnabled(RuntimeEnvironment.getApplication(), false);
        BradabexHomeActivity activity = Robolectric.buildActivity(BradabexHomeActivity.class).setup().get();
        // The config is read on an IO thread: wait until the first screen is started.
        java.util.List<String> started = new java.util.ArrayList<>();
        // Up to ten rounds of settling the looper and reading started activities; if none start,
        // the empty list reaches the caller's assertion as "[]".
        for (int i = 0; i < 10 && started.isEmpty(); i++) {
            MainActivityStartTest.settle();
            started = MainActivityStartTest.startedActivities(activity);
        }
        // The list's text holds the started class names, which the tests search with contains.
        return started.toString();
    }

    @Test
    public void scrollTemplateOpensTheCircularMenu() throws Exception {
        assertTrue(firstScreenFor("2").contains(BradabexScrollMainActivity.class.getName()));
    }

    @Test
    public void otherTemplatesOpenTheTileGrid() throws Exception {
        String started = firstScreenFor("1");
        assertTrue(started, started.contains(BradabexTilesActivity.class.getName()));
    }

    @Test
    public void netflixReminderStillShownAfterPauseAndResume() throws Exception {
        MainActivityStartTest.registeredBox(MainActivityStartTest.SCREENS);
        Preferences.INSTANCE.setAccessibilityEnabled(RuntimeEnvironment.getApplication(), false);
        // pause() then resume() sends the screen through one more pause/resume cycle before the
        // broadcast arrives.
        BradabexHomeActivity activity = Robolectric.buildActivity(BradabexHomeActivity.class).setup().pause().resume().get();

        activity.sendBroadcast(new Intent("com.bradabex.viggoandroidtvlauncher.NETFLIX_REMINDER_BROADCAST"));
        // Delivers the broadcast and runs whatever it posts to the main thread before the dialog
        // is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getNetflixReminderAlertDialog() != null && activity.getNetflixReminderAlertDialog().isShowing());
    }
}
