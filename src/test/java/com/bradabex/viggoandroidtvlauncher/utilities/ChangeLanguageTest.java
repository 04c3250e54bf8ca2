/*
 * Builds a small content folder in a temporary base directory, points Preferences at it and
 * publishes a settings config with locales en and fr. It then opens the login activity and picks
 * French in the footer's language popup. The test checks that the locale is stored at once and
 * waits up to 30 s for DataManager's language-changed flag. It then reads screens.json back for
 * the French title and confirms a task is still scheduled on the main looper.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bradabex.standin.BackendStandInRule;
import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.activity.BradabexLoginActivity;
import com.bradabex.viggoandroidtvlauncher.manager.DataManager;
import com.bradabex.viggoandroidtvlauncher.manager.LocaleManager;
import com.bradabex.viggoandroidtvlauncher.manager.SettingsConfigFixture;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;
import com.bradabex.viggoandroidtvlauncher.view.BradabexFooterView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picking a language in the footer language menu stores the locale, translates the content files through the
 * translation service (backend stand-in) and schedules the launcher task restart.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageTest {

    @Rule public BackendStandInRule backend = new BackendStandInRule();
    /**
     * Gives each test a fresh base directory that is deleted afterwards, so translated files never
     * carry over.
     */
    @Rule public TemporaryFolder base = new TemporaryFolder();

    @After
    public void clearConfig() {
        // The published config is shared static state; clearing it after each test keeps the
        // locales from leaking into other tests.
        SettingsConfigFixture.clear();
    }

    @Test
    public void pickFrench_translatesScreensAndSchedulesRestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File xmls = base.newFolder("xmls");
        // One tile with an English title, text and analytics label; the file's locales list
        // includes fr, so the translation has a target language.
        Files.write(new File(xmls, "screens.json").toPath(), ("{\"locales\":[\"en\",\"fr\"],\"tiles\":{\"1\":{\"id\":1,"
                + "\"title\":{\"values\":{\"default\":\"Hotel services\",\"en\":\"Hotel services\"}},\"text\":{\"values\":{\"en\":\"Reception\"}},\"analytics\":{\"label\":\"services\"},"
                + "\"action\":{\"actionType\":\"DISPLAY_SCREEN\",\"actionParam\":{\"values\":{\"en\":\"1\"}}}}}}").getBytes(StandardCharsets.UTF_8));
        // Each file is copied under its base name, so "news/news.json" lands as xmls/news.json.
        // REPLACE_EXISTING lets the copy overwrite a file already there.
        for (String name : new String[]{"news/news.json", "backend/message_configuration.json"}) {
            Files.copy(new File("stubs/data/" + name).toPath(), new File(xmls, new File(name).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.write(new File(xmls, "strings.json").toPath(),
                "{\"strings\":{\"welcome\":{\"values\":{\"en\":\"Welcome\"}}}}".getBytes(StandardCharsets.UTF_8));
        // The trailing slash matters because the base directory is joined directly to relative
        // paths such as xmls/news.json.
        Preferences.INSTANCE.setKeyBaseDir(app, base.getRoot().getPath() + "/");
        SettingsConfigFixture.publish("1234").setLocales(new ArrayList<>(Arrays.asList("en", "fr")));

        BradabexLoginActivity activity = Robolectric.buildActivity(BradabexLoginActivity.class).setup().get();
        BradabexFooterView footer = activity.findViewById(R.id.bradabex_footer_usr_set);
        // Opening the footer's language menu first creates the popup and its tagged entries that
        // the next line looks up.
        footer.findViewById(R.id.ivFooterLanguage).performClick();
        footer.popunLang.findViewWithTag("fr").performClick();

        // The locale is stored synchronously, before the translation has finished.
        assertEquals("fr", LocaleManager.Companion.getInstance().getLocale(app));
        // Pumps the main looper and sleeps 100 ms per round, so background translation work can
        // post its result. The loop stops early once the flag is true, or after 30 s, when the
        // next assertion fails with its message.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!Boolean.TRUE.equals(DataManager.INSTANCE.isLanguageChanged().getValue()) && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue("translation finished", DataManager.INSTANCE.isLanguageChanged().getValue());

        String screens = new String(Files.readAllBytes(new File(xmls, "screens.json").toPath()), StandardCharsets.UTF_8);
        // The file content is the failure message. The French title is the English one prefixed
        // with "[translated] ", which is the translation these tests receive from the backend.
        assertTrue(screens, screens.contains("\"fr\":\"[translated] Hotel services\""));
        // MultilangUtils.restart is posted on the main looper; it is not run here because it ends the process.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
    }
}
