package io.unico.sdk.capture

/** Evaluates a value read by a [ValueReader]; null when it cannot say (EvaluatedCondition counts that as not satisfied). */
interface ValueEvaluator {
    fun evaluate(value: Any?): Boolean?
}
