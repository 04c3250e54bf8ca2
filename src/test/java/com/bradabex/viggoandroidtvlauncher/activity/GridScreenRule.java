package com.bradabex.viggoandroidtvlauncher.activity;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.view.BradabexFooterView;
import com.bradabex.viggoandroidtvlauncher.view.LauncherPanel;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The stand-in's screens.json placed in a base dir named in the prefs and read the way the program
 * does (JsonOperator.readConfigFromFile into DataManager.config); starts the grid on a screen.
 */
public class GridScreenRule extends TemporaryFolder {
    @Override
    protected void before() throws Throwable {
        super.before();
        Context app = RuntimeEnvironment.getApplication();
        File xmls = newFolder("xmls");
        Files.copy(new File("stubs/data/backend/screens.json").toPath(), new File(xmls, "screens.json").toPath());
        Preferences.INSTANCE.setKeyBaseDir(app, getRoot().getPath() + "/");
        DataManager.INSTANCE.getConfig().setValue(JsonOperator.INSTANCE.readConfigFromFile(app));
        // static: other tests' screens and keys may leave a key route set
        BradabexActivity.setSwitchToFooter(false);
        BradabexActivity.switchToLanguageDialog = BradabexActivity.switchToPrentalDialog = BradabexActivity.switchToMessagesActivity = false;
        BradabexActivity.switchToM3UActivity = BradabexActivity.switchToUserSettings = BradabexActivity.switchToSystemSettings = false;
        ReflectionHelpers.setStaticField(BradabexFooterView.class, "inFooter", false);
        ReflectionHelpers.setStaticField(BradabexFooterView.class, "viewIndex", 0);
    }

    /** Runs the main looper until done holds (the grid builds its tiles on a background thread). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public BradabexTilesActivity startGrid(String screenId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BradabexTilesActivity.class).putExtra("screenId", screenId);
        BradabexTilesActivity grid = Robolectric.buildActivity(BradabexTilesActivity.class, intent).setup().get();
        LauncherPanel panel = grid.findViewById(R.id.lpDashboard);
        await(() -> panel.getChildCount() > 0);
        return grid;
    }
}
