/*
 * Orders locations by the absolute value of scrollIndex, so -2 and 2 compare equal.
 */
package com.bradabex.viggoandroidtvlauncher.ui.home

import com.bradabex.viggoandroidtvlauncher.`object`.Location

class ScrollIndexComparator : Comparator<Location> {
    override fun compare(a: Location, b: Location): Int = compareValues(Math.abs(a.scrollIndex), Math.abs(b.scrollIndex))
}
