package com.bradabex.viggoandroidtvlauncher.legacy.exception;

/**
 * A failure that retrying will not fix, e.g. the server refused the request.
 */
public class PerpetualException extends Exception {
    public PerpetualException(String message) {
        super(message);
    }
}
