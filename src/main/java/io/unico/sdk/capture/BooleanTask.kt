package io.unico.sdk.capture

/** A task that answers whether it succeeded (PendingEntriesSubmitter). */
interface BooleanTask {
    fun execute(): Boolean
}
