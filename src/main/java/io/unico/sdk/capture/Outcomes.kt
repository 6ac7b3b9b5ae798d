package io.unico.sdk.capture

/** Runs a block on the value or on the error of an [Outcome], and hands the outcome on. */
object Outcomes {
    fun <T> onSuccess(outcome: Outcome<T>, action: (T) -> Unit): Outcome<T> {
        if (outcome is Outcome.Success) action(outcome.value)
        return outcome
    }

    fun <T> onFailure(outcome: Outcome<T>, action: (Any) -> Unit): Outcome<T> {
        if (outcome is Outcome.Failure) action(outcome.error)
        return outcome
    }
}
