/*
 * Provides a shared predicate that is true for zero and positive ints.
 */
package io.unico.internal

internal class NonNegativeCheck {
    companion object {
        @JvmField
        val INSTANCE: (Int) -> Boolean = fun(value: Int): Boolean {
            return value >= 0
        }
    }
}
