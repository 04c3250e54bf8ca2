/*
 * Sends the remote low-battery and power-save broadcasts to a resumed BradabexLoginActivity and
 * checks what they produce. Low battery shows a battery dialog only once for repeated broadcasts.
 * Power save opens the remote-reminder screen of the footer's popup, unless the reminder
 * preference is set. Each test publishes a settings config before building the activity.
 * Afterwards it clears the config and resets the static low-battery flag, which would otherwise
 * carry over to later tests in the same process.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.addition.BradabexDialog;
import com.bradabex.viggoandroidtvlauncher.manager.SettingsConfigFixture;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.view.BradabexFooterView;
import com.bradabex.viggoandroidtvlauncher.view.BradabexParentalControlPopupView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Remote low-battery and power-save broadcasts reach the resumed launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class RemoteRemindersTest {

    private BradabexLoginActivity activity;
    private BradabexFooterView footer;

    @Before
    public void resumeScreen() {
        SettingsConfigFixture.publish("1234");
        // The config is published first because the activity reads it while being set up.
        activity = Robolectric.buildActivity(BradabexLoginActivity.class).setup().get();
        footer = activity.findViewById(R.id.footerView); // the footer BradabexActivity drives
    }

    @After
    public void clearConfig() {
        // shouldShowLowBatIcon is static, so a value left here would change the next test's
        // behaviour.
        BradabexActivity.shouldShowLowBatIcon = false;
        SettingsConfigFixture.clear();
    }

    private void broadcast(String action) {
        // Sent through the activity's context; idling the main looper delivers it to the receiver
        // before the assertions run.
        activity.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lowBattery_firstTimeShowsBatteryDialog_repeatWithinTheHourDoesNot() {
        broadcast("com.tviiii.launcher.INTENT_REMOTE_LOW_BAT");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BradabexDialog);
        assertEquals(activity.getString(R.string.lowbattitle),
                ((TextView) dialog.findViewById(R.id.tvAlertTitle)).getText().toString());

        broadcast("com.tviiii.launcher.INTENT_REMOTE_LOW_BAT");
        // A second broadcast leaves the same dialog as the latest, so no new dialog was created.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void powerSave_showsRemoteReminderPopup() {
        broadcast("com.tviiii.launcher.INTENT_REMOTE_POWER_SAVE");
        assertEquals(BradabexParentalControlPopupView.CurrentScreen.REMOTE_REMINDER, footer.popupParental.getCurrentScreen());
    }

    @Test
    public void powerSave_reminderTurnedOff_showsNothing() {
        // Setting this preference to true stops the reminder, so the footer never creates its
        // popup and the field stays null.
        Preferences.INSTANCE.setRemoteCursorReminder(activity, true);
        broadcast("com.tviiii.launcher.INTENT_REMOTE_POWER_SAVE");
        assertNull(footer.popupParental);
    }
}
