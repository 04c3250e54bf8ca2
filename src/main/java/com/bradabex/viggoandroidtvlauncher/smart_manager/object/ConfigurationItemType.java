/*
 * Lists the kinds of configuration entry, maps type text from the XML back to a constant, and
 * builds the local path for an entry's APK file under the preferences base directory.
 */
package com.bradabex.viggoandroidtvlauncher.smart_manager.object;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

public enum ConfigurationItemType {
    APK("APK"),
    XML("XML"),
    FILE("FILE"),
    DISABLE_PACKAGE("DISABLE_PACKAGE"),
    NO_MD5("NO_MD5");

    private String type;

    private ConfigurationItemType(String type) {
        this.type = type;
    }

    /**
     * Matches labels ignoring case, so "apk" gives APK, while null or unmatched text such as "ZIP"
     * gives null.
     */
    public static ConfigurationItemType getType(String typeName) {
        for (ConfigurationItemType config : ConfigurationItemType.values()) {
            if (config.type.equalsIgnoreCase(typeName)) {
                return config;
            }
        }

        return null;
    }


    /**
     * Returns the path without canonicalizing it; a name like "../x" canonicalizes outside the apk
     * directory and throws IllegalArgumentException, as does a failed path resolution.
     */
    public static String getDefaultApkDirectoryPath(Context context, ConfigurationItem item) {
        String apkDir = Preferences.INSTANCE.getKeyBaseDir(context) + "/" + "apk";
        String path = apkDir + "/" + item.getFileName() + item.getFileExtension();
        try {
            String dirPath = new File(apkDir).getCanonicalPath();
            String filePath = new File(path).getCanonicalPath();
            // The trailing separator stops a sibling directory such as apk2 from passing the
            // prefix test.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            if (!filePath.startsWith(prefix)) {
                throw new IllegalArgumentException("File name resolves outside the apk directory: " + item.getFileName() + item.getFileExtension());
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve apk file path: " + path, e);
        }
        return path;
    }
}
