/*
 * Adapts parent.removeHoverBackground to Runnable; run does nothing else.
 */
package com.bradabex.viggoandroidtvlauncher.view

internal class RemoveHoverRunnable(private val parent: BradabexParentalControlPopupView) : Runnable {
    override fun run() {
        parent.removeHoverBackground()
    }
}
