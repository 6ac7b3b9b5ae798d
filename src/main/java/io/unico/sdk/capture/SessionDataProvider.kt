/*
 * Implements SessionDataUseCase by returning the session data map fetched from a
 * SessionRepository.
 */
package io.unico.sdk.capture

class SessionDataProvider(
    private val source: SessionRepository,
) : SessionDataUseCase {

    override fun load() = sessionData()

    private fun sessionData(): Map<String, Any?> {
        return source.fetchSessionData()
    }
}
