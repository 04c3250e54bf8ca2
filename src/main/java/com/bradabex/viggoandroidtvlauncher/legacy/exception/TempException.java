package com.bradabex.viggoandroidtvlauncher.legacy.exception;

/**
 * A failure worth retrying later, e.g. the server could not be reached.
 */
public class TempException extends Exception {
    public TempException(String message) {
        super(message);
    }
}
