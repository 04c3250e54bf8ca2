/*
 * Builds a minimal Config and publishes it to DataManager's shared config LiveData, so settings
 * screens under test find what they read. That is a template with header, body, footer and popup
 * styles, empty translations, one configurable tag and a default parental PIN. publish must run
 * before the screen is created. clear sets the shared value back to null, because DataManager is a
 * singleton whose value would otherwise carry into later tests.
 */
package com.bradabex.viggoandroidtvlauncher.manager;

import com.bradabex.viggoandroidtvlauncher.object.Config;
import com.bradabex.viggoandroidtvlauncher.object.GraphicsParams;
import com.bradabex.viggoandroidtvlauncher.object.MultilangString;
import com.bradabex.viggoandroidtvlauncher.object.Tag;
import com.bradabex.viggoandroidtvlauncher.object.Template;
import com.bradabex.viggoandroidtvlauncher.object.Translations;

import java.util.TreeMap;

/** A loaded screens.json as the settings screens read it: a template, one configurable tag (id 2 "Adult") and a PIN. */
public final class SettingsConfigFixture {
    private SettingsConfigFixture() {}

    /**
     * Returns the published Config so callers can add images or translations; the change is
     * visible through the same LiveData value.
     */
    public static Config publish(String defaultAccessCode) {
        Template template = new Template();
        template.setHeader(new GraphicsParams());
        template.setBody(new GraphicsParams());
        template.setFooter(new GraphicsParams());
        GraphicsParams popup = new GraphicsParams();
        // Only the language popup gets explicit colours; the other GraphicsParams keep their
        // defaults.
        popup.setStartBackgroundColor("#102030");
        popup.setEndBackgroudColor("#102030");
        popup.setTextColor("#FFFFFF");
        template.setLanguageMenuPopup(popup);
        template.setParentalControlPopup(new GraphicsParams());
        Tag adult = new Tag();
        adult.setConfigurable(true);
        adult.setName(new MultilangString("Adult"));
        TreeMap<Integer, Tag> tags = new TreeMap<>();
        // Key 2 is the tag id that the restricted-services test later reads back as the JSON key
        // "2".
        tags.put(2, adult);

        Config config = new Config();
        config.setTemplate(template);
        config.setTranslations(new Translations());
        config.setTags(tags);
        config.setParentalControlDefaultAccessCode(defaultAccessCode);
        DataManager.INSTANCE.getConfig().setValue(config);
        return config;
    }

    public static void clear() {
        DataManager.INSTANCE.getConfig().setValue(null);
    }
}
