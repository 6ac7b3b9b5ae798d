/*
 * Holds when the checker accepts the source's current cached value.
 */
package io.unico.sdk.capture

class ValueSourceCondition(
    private val context: ValueChecker,
    private val cacheDirs: ValueSource,
) : Condition {

    override fun isMet(): Boolean = context.check(cacheDirs.cachedValue())
}
