/*
 * Starts MainActivity under Robolectric in three box states and checks where the splash leads:
 * unregistered, registered with screens.json, and registered without it. registeredBox grants
 * storage permission, mounts external storage, stores a regid and creates the xmls directory,
 * copying the fixture in when one is given. settle pumps the main looper so background loading can
 * post its results. startedActivities drains the shadow's queue of started intents.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.navigation.Navigation;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** MainActivity's splash checks registration and content, loads screens.json and goes home. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    /**
     * Resolved against the test process's working directory. Its template type is 2, as the home
     * test asserts after loading.
     */
    public static final File SCREENS = new File("stubs/data/backend/screens.json");

    /** A registered box whose storage holds the base dir the application stored; screens.json copied in when given. */
    public static File registeredBox(File screens) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Preferences.INSTANCE.setKeyRegid(app, "ABCD-1234");
        // The directory is placed under the base dir that Preferences reports, so the activity
        // looks in the same place.
        File xmls = new File(Preferences.INSTANCE.getKeyBaseDir(app), "xmls");
        // mkdirs returns false when the directory already exists, so this assertion also fails if
        // the helper runs twice against the same storage.
        assertTrue(xmls.mkdirs());
        if (screens != null) {
            Files.copy(screens.toPath(), new File(xmls, "screens.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return xmls;
    }

    /** Class names of the activities started so far (the shadow hands them out newest first). */
    public static java.util.List<String> startedActivities(android.app.Activity activity) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Each call removes one intent from the shadow's queue, so a later call sees only intents
        // started since. Implicit intents have no component and are recorded by their action.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    public static void settle() throws InterruptedException {
        // Fifty rounds of 100 ms looper time plus 20 ms of real sleep. That gives about 5 s of
        // simulated time and 1 s of wall time for work on other threads to post back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void unregisteredBoxOpensRegistration() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(startedActivities(activity).contains(BradabexRegistrationToBackendActivity.class.getName()));
    }

    @Test
    public void registeredBoxLoadsScreensJsonAndGoesHome() throws Exception {
        registeredBox(SCREENS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertNotNull(DataManager.INSTANCE.getConfig().getValue());
        assertEquals(2, DataManager.INSTANCE.getConfig().getValue().getTVTemplateType());
        assertEquals(R.id.homeFragment,
                Navigation.findNavController(activity, R.id.nav_host_fragment).getCurrentDestination().getId());
    }

    @Test
    public void missingScreensJsonShowsTheUpdatingDialog() throws Exception {
        registeredBox(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No settle is needed here: the dialog is already showing when setup returns, and its
        // message carries code 2 for the missing file.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("(code 2)"));
    }
}
