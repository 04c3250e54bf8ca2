/*
 * Orders locations by absolute scrollIndex, so -2 ties with 2 and both follow 1; nulls throw.
 */
package com.bradabex.viggoandroidtvlauncher.activity

import com.bradabex.viggoandroidtvlauncher.`object`.Location
import java.util.Comparator
import kotlin.math.abs

class ScrollIndexComparator: Comparator<Location> {
    override fun compare(first: Location?, second: Location?): Int = compareValues(abs(first!!.scrollIndex), abs(second!!.scrollIndex))
}
