/*
 * Robolectric tests of the settings screen that BradabexLoginActivity shows. Each test builds a
 * fresh activity, and publishConfig and clearConfig wrap every test in a SettingsConfigFixture
 * config. footerSettingsTarget clicks the footer's settings icon and returns the class name of the
 * activity that started. The two footer tests differ only in whether a registration id is stored.
 * The other tests click a control and then look for the expected action strings among the
 * broadcasts the application recorded.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.manager.SettingsConfigFixture;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.view.BradabexFooterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The footer settings icon opens the guest user settings (registered box only); temperature unit and wipe personal data. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

    /**
     * Preferences are read through this application, and its shadow records every broadcast the
     * activities send, which the assertions below search.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void publishConfig() {
        // Runs before each test, so every activity built in a test finds this config; clearConfig
        // removes it after each test.
        SettingsConfigFixture.publish("1234");
    }

    @After
    public void clearConfig() {
        SettingsConfigFixture.clear();
    }

    private String footerSettingsTarget() {
        BradabexLoginActivity host = Robolectric.buildActivity(BradabexLoginActivity.class).setup().get();
        // Activities started while the host was being built are dropped, so the next call returns
        // only what the click starts.
        shadowOf(host).clearNextStartedActivities();
        BradabexFooterView footer = host.findViewById(R.id.bradabex_footer_usr_set);
        footer.findViewById(R.id.ivFooterSettings).performClick();
        // If the click starts nothing, getNextStartedActivity returns null and this line throws,
        // which fails the test.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void footerSettings_registeredBox_opensUserSettings() {
        // With a registration id stored, the icon opens BradabexLoginActivity, the same class as
        // the host.
        Preferences.INSTANCE.setKeyRegid(app, "5678-1234");
        assertEquals(BradabexLoginActivity.class.getName(), footerSettingsTarget());
    }

    @Test
    public void footerSettings_unregisteredBox_opensRegistration() {
        // No registration id is stored in this test, so the icon leads to the registration
        // activity instead.
        assertEquals(BradabexRegistrationToBackendActivity.class.getName(), footerSettingsTarget());
    }

    @Test
    public void temperatureSwitch_flipsUnitAndRefreshesWeather() {
        BradabexLoginActivity settings = Robolectric.buildActivity(BradabexLoginActivity.class).setup().get();
        // The unit is read before the click. The assertion only needs the stored value to change,
        // so it holds whichever unit was stored first.
        boolean before = Preferences.INSTANCE.getTemperatureUnits(settings);
        settings.findViewById(R.id.switch1).performClick();

        assertNotEquals(before, Preferences.INSTANCE.getTemperatureUnits(settings));
        List<String> actions = new ArrayList<>();
        // The recorded broadcasts are copied to an array and their action strings collected. The
        // list is the assertion message, so a failure shows every action that was sent.
        for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) actions.add(i.getAction());
        assertTrue(actions.toString(), actions.contains("com.tviiii.launcher.UI_WEATHER_UPDATE"));
    }

    @Test
    public void wipePersonalData_confirmed_asksCleanerAndClearsMessages() {
        BradabexLoginActivity settings = Robolectric.buildActivity(BradabexLoginActivity.class).setup().get();
        settings.findViewById(R.id.btnWipeUserData).performClick();
        // Pending main-thread work runs first, so the confirmation dialog is shown before the
        // latest dialog is fetched.
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The wipe is confirmed with the positive button, and both the cleaner broadcast and the
        // message-clearing broadcast must then have been recorded.
        confirm.findViewById(R.id.btnAlertPositive).performClick();

        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) actions.add(i.getAction());
        assertTrue(actions.toString(), actions.contains("app.system_cleaner.tviiii.CLEAR"));
        assertTrue(actions.toString(), actions.contains("com.tviiii.launcher.CLEAN_MESSAGES"));
    }
}
