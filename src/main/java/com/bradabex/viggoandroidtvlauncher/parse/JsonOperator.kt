/*
 * Loads and saves the launcher's JSON data files, which live in an "xmls/" folder under the base
 * directory stored in Preferences, and turns their text into Config, MessageConfiguration, News,
 * GuestInfo and Tag objects with Jackson. Each parse builds a fresh mapper from getObjectMapper.
 * The file readers load the whole file as UTF-8 text, return null if it is missing, empty or
 * unreadable, and then hand the text to the matching parse method. The parse methods log failures
 * and return null. readConfigFromFile and readFile instead let I/O errors reach the caller.
 */
package com.bradabex.viggoandroidtvlauncher.parse

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.`object`.Config
import com.bradabex.viggoandroidtvlauncher.`object`.GuestInfo
import com.bradabex.viggoandroidtvlauncher.`object`.MessageConfiguration
import com.bradabex.viggoandroidtvlauncher.`object`.News
import com.bradabex.viggoandroidtvlauncher.`object`.Tag
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import com.google.gson.Gson
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.InputStream
import kotlin.text.Charsets

object JsonOperator {
    private const val TAG = "MenuItemsConverter"
    val gson = Gson()

    /**
     * The mapper skips JSON fields that have no matching property and reads enum names it does not
     * know as null, so extra or newer keys do not fail the parse.
     */
    fun getObjectMapper(): ObjectMapper =
        ObjectMapper().apply {
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            configure(DeserializationFeature.WRAP_EXCEPTIONS, true)
            configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
        }
  
    /**
     * The last-modified time is saved only when the file exists, but the read runs either way. A
     * missing screens.json raises FileNotFoundException to the caller, as does any Jackson error.
     */
    fun readConfigFromFile(context: Context): Config {
        Uri.parse(Environment.getExternalStorageDirectory().toString())
        var objectMapper = getObjectMapper()
        Log.d("external", "{" + Preferences.getKeyBaseDir(context) + "xmls/screens.json")
        // The base directory is joined by plain string concatenation, so it must end with a
        // separator. For example, "/sdcard/app/" gives "/sdcard/app/xmls/screens.json".
        val file = File(Preferences.getKeyBaseDir(context) + "xmls/screens.json")
        if (file.exists()) {
            Preferences.setKeyLastScreesnJsonModifi(context, file.lastModified().toString())
        }
        val arrayToDump: Config =
            objectMapper.readValue<Config>(FileReader(file), Config::class.java)
        return arrayToDump
    }
    /**
     * Returns null when the base directory is null, the file is missing or empty, or the JSON does
     * not parse. The early return inside the try still runs the finally block.
     */
    fun readFromMessageConfigurationFile(context: Context): MessageConfiguration? {
        var mainServices: DataInputStream? = null
        var jsonString: String? = null

        try {
            val basePath = Preferences.getKeyBaseDir(context)
                ?: return null

            Log.d(
                TAG,
                "messages json path =" +
                        basePath + "xmls/" + Settings.CONFIG_MESSAGE_CONFIGURATION_FILE_NAME + ".json"
            )
            val file = File(basePath + "xmls/" + Settings.CONFIG_MESSAGE_CONFIGURATION_FILE_NAME + ".json")
            // The buffer is sized from the file length, and readFully must fill it exactly. If the
            // file gets shorter after this point, readFully throws EOFException, which the generic
            // handler logs, and the method returns null.
            val bytes = ByteArray(file.length().toInt())

            mainServices = DataInputStream(FileInputStream(file))
            mainServices.readFully(bytes)

            jsonString = String(bytes, Charsets.UTF_8)
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "getConfig() > 'xmls/message_config.json' > File not found.")
            jsonString = null
        } catch (e: Exception) {
            Log.e(TAG, "getConfig() > Exception occurred :", e)
            jsonString = null
        } finally {
            try {
                // The stream is null here if the file never opened. Errors from close are ignored
                // so they cannot replace the result.
                mainServices?.close()
            } catch (e: Exception) {
            }
        }
        val obj = jsonString

        // A zero-length file gives an empty string, which returns null here instead of reaching
        // Jackson.
        if (obj.isNullOrEmpty()) {
            return null
        }
        Log.d(TAG, obj)
        return parseMessageConfiguration(obj)
    }

    fun parseMessageConfiguration(rawData: String): MessageConfiguration? {
        val objectMapper = getObjectMapper()
        return try {
            objectMapper.readValue(rawData, MessageConfiguration::class.java)
        } catch (ex: Exception) {
            Log.e(TAG, "fromJson", ex)
            null
        }
    }

    /**
     * Returns null instead of throwing when Jackson cannot serialize the object.
     */
    fun objectToString(obj: Any): String? {
        val objectMapper = getObjectMapper()
        return try {
            objectMapper.writeValueAsString(obj)
        } catch (ex: Exception) {
            Log.e(TAG, "objectToString exception : ", ex)
            null
        }
    }

    /**
     * Jackson turns the JSON object's field names into Int keys. Any failure, such as a key that
     * is not a number, returns null without logging.
     */
    fun parseRestrictedServices(data: String): Map<Int, Tag>? {
        return try {
            getObjectMapper().readValue(data, object :
                TypeReference<Map<Int, Tag>>() {})
        } catch (ex: Exception) {
            null
        }
    }

    fun parseGuestsInfo(data: String): Array<GuestInfo>? {
        val objectMapper = getObjectMapper()
        return try {
            // arrayOf<GuestInfo>()::class.java gives the Array<GuestInfo> class, so the input must
            // be a top-level JSON array.
            objectMapper.readValue(data, arrayOf<GuestInfo>()::class.java)
        } catch (ex: Exception) {
            Log.e(TAG, "GuestInfo fromJson", ex)
            null
        }
    }

    fun parseNews(rawData: String): MutableList<News>? {
        val objectMapper = getObjectMapper()
        return try {
            // withRootName makes the reader expect the list wrapped in an object, as in
            // {"News":[...]}. The cast works because Jackson builds a List as an ArrayList.
            objectMapper.reader(object : TypeReference<MutableList<News>>() {})
                .withRootName("News")
                .readValue<List<News>>(rawData) as MutableList<News>
        } catch (ex: Exception) {
            Log.e(TAG, "fromJson", ex)
            null
        }
    }
    /**
     * Reads news.json the same way as the message configuration file and returns parseNews of its
     * text, or null.
     */
    fun readNewsConfigurationFile(context: Context): MutableList<News>? {
        var mainServices: DataInputStream? = null
        var jsonString: String? = null

        try {
            val basePath = Preferences.getKeyBaseDir(context)
                ?: return null

            val file = File(basePath + "xmls/news.json")
            val bytes = ByteArray(file.length().toInt())

            mainServices = DataInputStream(FileInputStream(file))
            mainServices.readFully(bytes)

            jsonString = String(bytes, Charsets.UTF_8)
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "getConfig() > 'xmls/news.json' > File not found.")
            jsonString = null
        } catch (e: Exception) {
            Log.e(TAG, "getConfig() > Exception occurred :", e)
            jsonString = null
        } finally {
            try {
                mainServices?.close()
            } catch (e: Exception) {
            }
        }
        val obj = jsonString

        if (obj.isNullOrEmpty()) {
            return null
        }
        Log.d(TAG, obj)
        return parseNews(obj)
    }

    /**
     * Reads news.json the same way but returns the raw text without parsing it, or null when the
     * file is missing, empty or unreadable.
     */
    fun readNewsConfigurationFileString(context: Context): String? {
        var mainServices: DataInputStream? = null
        var jsonString: String? = null

        try {
            val basePath = Preferences.getKeyBaseDir(context)
                ?: return null

            val file = File(basePath + "xmls/news.json")
            val bytes = ByteArray(file.length().toInt())

            mainServices = DataInputStream(FileInputStream(file))
            mainServices.readFully(bytes)

            jsonString = String(bytes, Charsets.UTF_8)
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "getConfig() > 'xmls/news.json' > File not found.")
            jsonString = null
        } catch (e: Exception) {
            Log.e(TAG, "getConfig() > Exception occurred :", e)
            jsonString = null
        } finally {
            try {
                mainServices?.close()
            } catch (e: Exception) {
            }
        }
        val obj = jsonString

        if (obj.isNullOrEmpty()) {
            return null
        }
        Log.d(TAG, obj)
        return obj
    }

    /**
     * When the base directory is null, nothing is written and no error is reported. An existing
     * file is overwritten, because writeText replaces its contents with the UTF-8 data.
     */
    fun writeToFile(data: String, fileName: String, context: Context) {
        val workingDir = Preferences.getKeyBaseDir(context)
        if (workingDir != null) {
            val file = File(workingDir + "xmls/$fileName")

            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            file.writeText(data)
        }
    }
    /**
     * When the base directory is null, returns a fixed error string, not null. A missing file
     * throws FileNotFoundException to the caller.
     */
    fun readFile(fileName: String, context: Context): String {
        val workingDir = Preferences.getKeyBaseDir(context)
        if (workingDir != null) {
            val file = File(workingDir + "xmls/${fileName}")
            val inputStream: InputStream = file.inputStream()

            // use closes the reader, and with it the underlying stream, even if readText throws.
            val inputString = inputStream.bufferedReader().use { it.readText() }

            return inputString
        }
        return "error: workingDir is null"
    }
}
