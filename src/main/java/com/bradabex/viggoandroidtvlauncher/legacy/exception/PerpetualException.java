package com.bradabex.viggoandroidtvlauncher.legacy.exception;

/**
 * A failure that trying the same request again will not cure, e.g. an error status from the
 * server.
 */
public class PerpetualException extends Exception {

    public PerpetualException(String message) {
        super(message);
    }
}
