package io.unico.sdk.capture

/** Evaluates the cached value of a [ValueSource]; null when it cannot say (EvaluatedCondition counts that as not satisfied). */
interface ValueEvaluator {
    fun evaluate(value: Any?): Boolean?
}
