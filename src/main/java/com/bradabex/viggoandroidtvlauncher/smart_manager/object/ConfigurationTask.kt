/*
 * Tracks one configuration task: a status string, a version that reads back as a default when
 * unset or empty, and a log built up one entry at a time.
 */
package com.bradabex.viggoandroidtvlauncher.smart_manager.`object`

class ConfigurationTask {
    var taskStatus: String? = null

    var configVersion: String? = null
        get() = if (field.isNullOrEmpty()) DEFAULT_REQUEST_ID else field
    val taskLog = StringBuilder()

    fun appendToTaskLog(log: String) {
        // Each entry is wrapped in braces, so "ok" is stored as "{ok}" before the separator is
        // added.
        taskLog.append(String.format(LOG_FORMAT, log)).append("\\n")
    }

    companion object {
        private const val LOG_FORMAT = "{%1\$s}"
        private const val DEFAULT_REQUEST_ID = "na"
        val TASK_REPORTER_ID = 12
        val TASK_REPORTER_VERSION = "1"
        val TASK_FAILED = "FAILED"
        val TASK_COMPLETED = "COMPLETED"
        val TASK_COMPLETED_WITH_ERRORS = "COMPLETED_WITH_ERRORS"
        val TASK_CURRENT_STEP = "CURRENT_STEP"
    }
}
