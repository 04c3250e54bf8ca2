/*
 * Holds a log tag, a fixed message for when no default tracker is returned, and an application
 * reference. It declares no methods.
 */
package com.bradabex.viggoandroidtvlauncher.analytics;

import com.bradabex.viggoandroidtvlauncher.application.TViiiiApplication;

public class AnalyticsReporter {
    private static final String TAG = AnalyticsReporter.class.getSimpleName();

    private static final String MSG_TRACKER_IS_NULL = "Can't send analytics because getDefaultTracker() returns null. Check CP.";

    private TViiiiApplication app;
}
