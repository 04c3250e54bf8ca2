/*
 * Declares a type with no fields or methods, so its instances carry no data.
 */
package com.bradabex.viggoandroidtvlauncher.object;

public class AccessPointConfig {

}
