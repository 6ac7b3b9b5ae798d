/*
 * Float less-or-equal predicate; returns false whenever either argument is NaN.
 */
package io.unico.internal

internal object FloatLessOrEqual : Function2<Float, Float, Boolean> {
    override fun invoke(p1: Float, p2: Float) = p1 <= p2
}
