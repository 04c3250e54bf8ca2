package com.bradabex.viggoandroidtvlauncher.service

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

/**
 * The launcher's accessibility service. The home screens ask the user to enable it and check
 * whether it is enabled (the "set as default" menu item shows that state); it handles no events
 * itself.
 */
class BradabexAccessibilityService : AccessibilityService() {

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}
}
