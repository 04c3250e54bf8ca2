/*
 * Declares a nullable, package-internal Runnable whose run does nothing.
 */
package com.bradabex.viggoandroidtvlauncher.view

internal val RemoteReminderRunnable: Runnable? = object : Runnable {
    override fun run() {}
}
