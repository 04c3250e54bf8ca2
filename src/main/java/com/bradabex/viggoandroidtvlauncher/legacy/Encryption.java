package com.bradabex.viggoandroidtvlauncher.legacy;

/**
 * Extra keys of the intent that hands an encrypted movie and its key to the settings app's movie
 * service for decryption.
 */
public class Encryption {
    public static final String MOVIEFILEPATH = "MOVIEFILEPATH";
    public static final String MOVIEKEY = "MOVIEKEY";
}
