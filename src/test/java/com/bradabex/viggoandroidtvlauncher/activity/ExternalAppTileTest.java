/*
 * Checks two cases on grid screen 9: an external-app tile starts the launcher activity of an
 * installed package, and a tile for a package that is absent gets no view at all. Robolectric's
 * ShadowPackageManager is given the package and its launcher activity before the grid is started.
 * GridScreenRule supplies the screen configuration and waits for the first tiles.
 */
package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.view.LauncherPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** An external-app tile launches the installed app; the tile of an app that is not installed is left off the grid. */
@RunWith(RobolectricTestRunner.class)
public class ExternalAppTileTest {
    @Rule public GridScreenRule screens = new GridScreenRule();

    @Test
    public void installedAppLaunchesMissingAppHasNoTile() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ShadowPackageManager shadowPm = shadowOf(pm);
        PackageInfo guestApp = new PackageInfo();
        guestApp.packageName = "com.example.guestapp";
        shadowPm.installPackage(guestApp);
        ComponentName main = new ComponentName("com.example.guestapp", "com.example.guestapp.MainActivity");
        shadowPm.addActivityIfNotPresent(main);
        // A launcher intent resolves only to an activity with a MAIN action and LAUNCHER category
        // filter, so the component is added first and then given that filter.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowPm.addIntentFilterForActivity(main, launcher);

        BradabexTilesActivity grid = screens.startGrid("9");
        LauncherPanel panel = grid.findViewById(R.id.lpDashboard);
        // Tag 93 is the tile whose app is not installed, so the panel holds no view for it.
        assertNull(panel.findViewWithTag(93));

        panel.findViewWithTag(92).performClick();
        // getNextStartedActivity removes the intent it returns, so a second call would yield null.
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(main, started.getComponent());
    }
}
