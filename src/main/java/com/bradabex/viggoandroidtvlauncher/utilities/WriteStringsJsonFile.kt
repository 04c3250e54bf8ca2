/*
 * Serializes the strings map with the shared MultilangUtils.objectMapper into xmls/strings.json
 * under the directory returned by Preferences.getKeyBaseDir, replacing any earlier contents of
 * that file.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context

import com.bradabex.viggoandroidtvlauncher.`object`.MultilangString
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences

import java.io.FileWriter

internal fun writeStringsJsonFile(context: Context, stringsFromFile: HashMap<String, MultilangString>) {
    MultilangUtils.objectMapper.writeValue(
        FileWriter(
            Preferences.getKeyBaseDir(
                context
            ) + "/xmls/strings.json"
        ), stringsFromFile
    )
}
