package com.bradabex.viggoandroidtvlauncher.legacy;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Builds a Locale from a code such as "he", "en_US" or "en-US": language, then country, then
     * variant.
     */
    public static Locale stringToLocale(String source) {
        String[] parts = source.split("[_-]", 3);
        if (parts.length == 1) return new Locale(parts[0]);
        if (parts.length == 2) return new Locale(parts[0], parts[1]);
        return new Locale(parts[0], parts[1], parts[2]);
    }
}
