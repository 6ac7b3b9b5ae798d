/*
 * Predicate that accepts an integer range only when its upper bound is at most 30 and its lower
 * bound is at most 20.
 */
package io.unico.internal

import android.util.Range

internal object FpsRangeFilter : (Range<Int>) -> Boolean {

    private fun isWithinLimits(range: Range<Int>): Boolean =
        range.upper <= 30 && range.lower <= 20

    override fun invoke(range: Range<Int>): Boolean {
        return isWithinLimits(range)
    }
}
