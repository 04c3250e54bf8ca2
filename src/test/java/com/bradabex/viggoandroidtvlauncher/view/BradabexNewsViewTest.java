package com.bradabex.viggoandroidtvlauncher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.activity.MainActivity;
import com.bradabex.viggoandroidtvlauncher.activity.MainActivityStartTest;
import com.bradabex.viggoandroidtvlauncher.manager.ScreensManager;
import com.bradabex.viggoandroidtvlauncher.object.News;
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The news ticker rotates the items of xmls/news.json, one every 5 s; no news shows a blank line; the home screen stops it before each start. */
@RunWith(RobolectricTestRunner.class)
public class BradabexNewsViewTest {
    @Rule public BackendStandInRule backend = new BackendStandInRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static String shown(BradabexNewsView ticker) {
        return ((TextView) ticker.getCurrentView()).getText().toString();
    }

    @Test
    public void tickerRotatesTheNewsFile() throws Exception {
        File news = new File(Preferences.INSTANCE.getKeyBaseDir(app) + "xmls/news.json");
        news.getParentFile().mkdirs();
        Files.copy(Paths.get("stubs/data/news/news.json"), news.toPath(), StandardCopyOption.REPLACE_EXISTING);
        List<News> items = JsonOperator.INSTANCE.readNewsConfigurationFile(app);

        BradabexNewsView ticker = new BradabexNewsView(Robolectric.buildActivity(Activity.class).setup().get());
        ticker.activate(items);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Each turn shows the next item (the first again after the last), never a blank.
        for (int turn = 0; turn <= items.size(); turn++) {
            assertEquals(items.get(turn % items.size()).getText().getLocalizedText(app), shown(ticker));
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        ticker.deactivate();
    }

    /** The home screen starts the ticker when its news arrive and again as it resumes, and shows it on a fresh start. */
    @Test
    public void homeScreenStopsTheTickerBeforeEachStart() throws Exception {
        File xmls = MainActivityStartTest.registeredBox(MainActivityStartTest.SCREENS);
        Files.copy(Paths.get("stubs/data/news/news.json"), new File(xmls, "news.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Preferences.INSTANCE.setAccessibilityEnabled(app, false);
        ScreensManager.INSTANCE.getScreenHistory().setValue(null); // a fresh process: no screen history yet
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivityStartTest.settle();
        // The home screen's observer shows the ticker once the history's top is screen 0.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_activity_news).getVisibility());

        List<String> ticker = ShadowLog.getLogsForTag("BradabexNewsView").stream().map(l -> l.msg).filter(m -> m.endsWith(" NEWS")).collect(Collectors.toList());
        assertTrue(ticker.toString(), ticker.contains("A C T I V A T E NEWS"));
        for (int i = 0; i < ticker.size(); i++) {
            if (ticker.get(i).equals("A C T I V A T E NEWS")) assertEquals(ticker.toString(), "D E A C T I V A T E NEWS", i == 0 ? null : ticker.get(i - 1));
        }
    }

    @Test
    public void noNewsShowsBlank() {
        BradabexNewsView ticker = new BradabexNewsView(Robolectric.buildActivity(Activity.class).setup().get());
        ticker.activate(Collections.emptyList());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("", shown(ticker));
        ticker.deactivate();
    }
}
