package com.bradabex.viggoandroidtvlauncher.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.bradabex.viggoandroidtvlauncher.object.News;
import com.bradabex.viggoandroidtvlauncher.parse.JsonOperator;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J22: the news ticker rotates the items of xmls/news.json, one every 5 s; no news shows a blank line. */
@RunWith(RobolectricTestRunner.class)
public class BradabexNewsViewTest {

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

    @Test
    public void noNewsShowsBlank() {
        BradabexNewsView ticker = new BradabexNewsView(Robolectric.buildActivity(Activity.class).setup().get());
        ticker.activate(Collections.emptyList());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("", shown(ticker));
        ticker.deactivate();
    }
}
