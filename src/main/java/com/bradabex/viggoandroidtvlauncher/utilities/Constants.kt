/*
 * Holds app-wide constants: base URLs for the production and test media backends, JSON file names
 * for news, hot channels, hot categories, screens and message configuration, a two-decimal format
 * pattern and a module-report API path.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

object Constants {
    const val VIDEO_CLIP_BASE_URL = "https://media-backend-production.example/"
    const val VIDEO_CLIP_TEST_BASE_URL = "https://media-backend-tests.example/"
    const val NEWS_FILE_NAME = "news.json"
    const val HOT_CHANNELS_FILE_NAME = "hot_channels.json"
    const val HOT_CATEGORIES_FILE_NAME ="hot_categories.json"
    const val CONFIG_FILE_NAME ="screens.json"
    const val MESSAGE_CONFIG_FILE_NAME ="message_configuration.json"
    const val TWO_DECIMAL_FLOAT = "%.2f"
    const val URL_MODULE_REPORTS_HANDLER = "api/2.0/stb/module-report/"
}
