package com.bradabex.viggoandroidtvlauncher.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.activity.MainActivity;
import com.bradabex.viggoandroidtvlauncher.activity.MainActivityStartTest;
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

/** J22: the news ticker rotates the items of xmls/news.json, one every 5 s; no news shows a blank line; the home screen stops it before each start. */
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
        assertEquals("The pool opens at 8:00", shown(ticker));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The switcher's next view now holds the second item.
        assertEquals(items.get(1).getText().getLocalizedText(app), ((TextView) ticker.getChildAt(1)).getText().toString());
        ticker.deactivate();
    }

    /** The home screen starts the ticker when its news arrive and again as it resumes. */
    @Test
    public void homeScreenStopsTheTickerBeforeEachStart() throws Exception {
        File xmls = MainActivityStartTest.registeredBox(MainActivityStartTest.SCREENS);
        Files.copy(Paths.get("stubs/data/news/news.json"), new File(xmls, "news.json").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Preferences.INSTANCE.setAccessibilityEnabled(app, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityStartTest.settle();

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
