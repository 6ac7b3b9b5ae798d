/*
 * The condition holds when evaluating the source's cached value yields true; a null result counts
 * as false.
 */
package io.unico.sdk.capture

internal class EvaluatedCondition(
    private val source: ValueSource,
    private val evaluator: ValueEvaluator
) : BooleanCondition {
    override fun isSatisfied(): Boolean = evaluator.evaluate(source.cachedValue()) ?: false
}
