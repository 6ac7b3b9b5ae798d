package io.unico.sdk.capture

import io.unico.sdk.capture.ValueSource as ValueReader

internal class EvaluatedCondition(
    private val dir: ValueReader,
    private val broadcast: ValueEvaluator
) : BooleanCondition {
    /**
     * A null evaluation result counts as not satisfied.
     */
    override fun isSatisfied(): Boolean = broadcast.evaluate(dir.cachedValue()) ?: false
}
