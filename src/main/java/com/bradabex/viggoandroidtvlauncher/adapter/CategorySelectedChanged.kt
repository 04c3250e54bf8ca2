/*
 * Marker payload telling a bound category row its selected flag changed.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

object CategorySelectedChanged
