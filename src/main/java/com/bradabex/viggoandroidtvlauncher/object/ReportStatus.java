/*
 * Names three report outcomes, and the constants carry no data or methods.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public enum ReportStatus {
    COMPLETED,
    FAILED,
    COMPLETED_WITH_ERRORS
}
