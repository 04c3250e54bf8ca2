/*
 * Exercises the video app's sign-out reminder from tile click to alarm, and checks that the splash
 * fetches the reminder texts. The first test seeds the texts from a bundled asset and installs a
 * launchable package in the shadow package manager. It then opens the grid home screen for screen
 * 0 and clicks tiles through centerItemClicked. After tile 1, tile 81 appears and toggles the
 * reminder preference; tile 80 opens the welcome dialog. Confirming that dialog must set the
 * reminder flag, schedule a daily alarm on the application's alarmIntent and launch the app.
 * Firing the alarm's PendingIntent must then show the reminder dialog.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.model.netflix_reminder_model.NetflixReminderModel;
import com.bradabex.viggoandroidtvlauncher.object.Tile;
import com.bradabex.viggoandroidtvlauncher.utilities.CustomLayoutManager;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.google.gson.Gson;

import java.io.InputStreamReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

/** The splash takes the texts from the server; the reminder tile switches the reminder (on by default) off and on; then the Netflix tile shows the welcome dialog, whose OK starts the sign-out alarm and Netflix; the alarm's broadcast shows the reminder. */
@RunWith(RobolectricTestRunner.class)
public class NetflixReminderTest {
    /**
     * Both rules wrap every test in this class. The backend rule serves the data the splash
     * fetches in the second test.
     */
    @Rule public GridScreenRule screens = new GridScreenRule();
    @Rule public BackendStandInRule backend = new BackendStandInRule();

    /** The circular menu's child that shows the tile, as centerItemClicked resolves it. */
    static View tileView(BradabexScrollMainActivity home, int tileId) {
        RecyclerView circle = home.findViewById(R.id.circle_recicler_view);
        CustomLayoutManager layout = (CustomLayoutManager) circle.getLayoutManager();
        for (int i = 0; i < circle.getChildCount(); i++) {
            Tile tile = layout.findTileByPosition(circle, circle.getChildAdapterPosition(circle.getChildAt(i)));
            if (tile != null && tile.getId() == tileId) return circle.getChildAt(i);
        }
        return null;
    }

    @Test
    public void netflixTileStartsReminderWhoseBroadcastShowsDialog() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds the texts straight from the bundled asset, so the dialogs have content without the
        // splash running.
        DataManager.INSTANCE.getNetflixReminder().setValue(new Gson().fromJson(
                new InputStreamReader(app.getAssets().open("netflix.json")), NetflixReminderModel.class));
        // A launcher activity registered with MAIN and LAUNCHER lets a launch intent for this
        // package resolve to the component asserted later.
        PackageInfo netflix = new PackageInfo();
        netflix.packageName = "com.netflix.ninja";
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(netflix);
        ComponentName main = new ComponentName("com.netflix.ninja", "com.netflix.ninja.MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);

        Intent intent = new Intent(app, BradabexScrollMainActivity.class).putExtra("screenId", "0");
        BradabexScrollMainActivity home = Robolectric.buildActivity(BradabexScrollMainActivity.class, intent).setup().get();
        GridScreenRule.await(() -> tileView(home, 1) != null);
        // Tile 1 leads to the tiles used below; each later tile is awaited before it is clicked.
        home.centerItemClicked(tileView(home, 1), false);
        GridScreenRule.await(() -> tileView(home, 81) != null);
        // Two clicks show the toggle: the default true becomes false, then true again, which
        // leaves the reminder on for the rest of the test.
        home.centerItemClicked(tileView(home, 81), false);
        assertFalse(Preferences.INSTANCE.getUseRemainder(app));
        home.centerItemClicked(tileView(home, 81), false);
        assertTrue(Preferences.INSTANCE.getUseRemainder(app));
        GridScreenRule.await(() -> tileView(home, 80) != null);
        home.centerItemClicked(tileView(home, 80), false);
        AlertDialog welcome = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(welcome);
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the OK handler before the preference, the alarm and
        // the started activity are inspected.
        ShadowLooper.idleMainLooper();
        assertTrue(Preferences.INSTANCE.getIsNeedNetflixReminder(app));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        PendingIntent reminderIntent = TViiiiApplication.Companion.INSTANCE().alarmIntent;
        // Matched by identity against the application's stored PendingIntent, so no other alarm
        // the app schedules is taken for it. get() throws if none matches.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().stream()
                .filter(a -> a.operation == reminderIntent).findFirst().get();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(new ComponentName("com.netflix.ninja", "com.netflix.ninja.MainActivity"),
                shadowOf(home).getNextStartedActivity().getComponent());

        // Sending the PendingIntent delivers the same broadcast the alarm would when it fires. The
        // wait ends once some dialog other than the welcome one is the latest.
        alarm.operation.send();
        GridScreenRule.await(() -> ShadowAlertDialog.getLatestDialog() != welcome);
        AlertDialog reminder = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Please remember to sign out of your Netflix account before you check out.",
                shadowOf(reminder).getMessage().toString());
        // Confirming the reminder must dismiss it after the looper runs.
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(reminder.isShowing());
    }

    /** On a registered box the splash takes the texts from the server's netflix.json. */
    @Test
    public void splashTakesTheServersTexts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Same setup as a registered box: permission, mounted storage and a regid, so the splash
        // goes on to contact the backend.
        shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Preferences.INSTANCE.setKeyRegid(app, "ABCD-1234");
        Robolectric.buildActivity(MainActivity.class).setup();
        // A non-null value alone does not end the wait; the title must be the one the backend
        // serves.
        GridScreenRule.await(() -> DataManager.INSTANCE.getNetflixReminder().getValue() != null
                && "Netflix sign-out".equals(DataManager.INSTANCE.getNetflixReminder().getValue().getNetflixMessage().getSignoutReminder().getTitle()));
    }
}
