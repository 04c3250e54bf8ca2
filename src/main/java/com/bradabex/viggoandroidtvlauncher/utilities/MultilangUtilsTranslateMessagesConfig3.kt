/*
 * Serializes the message configuration, possibly null, through MultilangUtils.objectMapper into
 * message_configuration.json under the xmls folder of the Preferences base directory.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context

import com.bradabex.viggoandroidtvlauncher.`object`.MessageConfiguration
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences

import java.io.FileWriter

fun writeMessageConfiguration(context: Context, messageConfigFromFile: MessageConfiguration?) {
    MultilangUtils.objectMapper.writeValue(
        FileWriter(Preferences.getKeyBaseDir(context) + "/xmls/message_configuration.json"),
        messageConfigFromFile
    )
}
