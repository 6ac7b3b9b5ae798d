package io.unico.sdk.capture

/** Told by a liveness flow each time a refused attempt is tried again, with the attempts left. */
fun interface RetryFlowUseCase {
    fun onRetry(attemptsLeft: Int)
}
