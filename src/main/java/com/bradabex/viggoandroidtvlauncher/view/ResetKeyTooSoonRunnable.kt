/*
 * Clears parent.isKeyTooSoon, which lets KeyListener advance focus again.
 */
package com.bradabex.viggoandroidtvlauncher.view

internal class ResetKeyTooSoonRunnable(private val parent: BradabexParentalControlPopupView) : Runnable {
    override fun run() {
        parent.isKeyTooSoon = false
    }
}
