/*
 * Exposes SessionRepository.fetchResult as a ResultUseCase; load and result return that value.
 */
package io.unico.sdk.capture

class SessionResultProvider(
    private val source: SessionRepository,
) : ResultUseCase {
    override fun load() = result()

    fun result(): Boolean = source.fetchResult()
}
