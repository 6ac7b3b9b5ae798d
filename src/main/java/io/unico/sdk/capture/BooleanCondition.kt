package io.unico.sdk.capture

/** A condition that holds or not (EvaluatedCondition). */
interface BooleanCondition {
    fun isSatisfied(): Boolean
}
