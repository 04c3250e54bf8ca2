/*
 * Declares an empty public class with no fields or methods.
 */
package com.bradabex.viggoandroidtvlauncher.addition;

public class WiFiAPI {
}
