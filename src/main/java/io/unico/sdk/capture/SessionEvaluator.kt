/*
 * Implements EventUseCase by sending each EventPayload to a SessionRepository and returning its
 * Boolean result.
 */
package io.unico.sdk.capture

class SessionEvaluator(private val source: SessionRepository) : EventUseCase {
    override fun execute(value: EventPayload) = evaluate(value)

    private fun evaluate(value: EventPayload): Boolean {
        return source.sendEvent(value)
    }
}
