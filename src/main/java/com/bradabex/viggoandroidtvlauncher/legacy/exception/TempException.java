package com.bradabex.viggoandroidtvlauncher.legacy.exception;

/**
 * A failure that may pass if the same request is tried again later, e.g. no network or a timeout.
 */
public class TempException extends Exception {

    public TempException(String message) {
        super(message);
    }

    public TempException(String message, Throwable cause) {
        super(message, cause);
    }
}
