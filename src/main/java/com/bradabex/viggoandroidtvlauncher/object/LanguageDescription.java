package com.bradabex.viggoandroidtvlauncher.object;

/**
 * A value of the configuration's languages map. Only the map's keys (the locale codes) are read.
 */
public class LanguageDescription {
}
