/*
 * Tests the max-volume setting from two sides: the supervisor dashboard's volume checkbox turns it
 * on in Preferences, and with it on, starting BradabexLoginActivity raises the music stream to its
 * maximum. SettingsConfigFixture publishes a config before each test and clears it after, so none
 * carries into later tests.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.manager.SettingsConfigFixture;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The max-volume toggle (supervisor dashboard checkbox) and its rule: every launcher screen resume sets music volume to max. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTogglesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void publishConfig() {
        SettingsConfigFixture.publish("1234");
    }

    @After
    public void clearConfig() {
        SettingsConfigFixture.clear();
    }

    @Test
    public void supervisorDashboard_volumeCheckbox_togglesMaxVolume() {
        // It starts off, so after the click a true value shows the checkbox turned it on.
        assertFalse(Preferences.INSTANCE.getKeyVolumeToMax(app));
        // The isSupervisorMode extra opens the settings screen as the supervisor dashboard, where
        // the volume checkbox lives.
        BradabexSystemSettingsActivity dashboard = Robolectric.buildActivity(BradabexSystemSettingsActivity.class,
                new Intent(app, BradabexSystemSettingsActivity.class).putExtra("isSupervisorMode", true)).setup().get();
        dashboard.findViewById(R.id.checkbox_volume).performClick();
        assertTrue(Preferences.INSTANCE.getKeyVolumeToMax(app));
    }

    @Test
    public void maxVolumeOn_launcherScreenResume_setsMusicToMax() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 1 with no flags, below the maximum, so raising it can be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        Preferences.INSTANCE.setKeyVolumeToMax(app, true);

        // setup() runs the activity through create, start and resume, which is where the volume is
        // raised.
        Robolectric.buildActivity(BradabexLoginActivity.class).setup();

        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
