package io.unico.sdk.capture

class ResultProvider(
    private val source: SessionRepository,
) : ResultUseCase {
    override fun load() = result()

    fun result(): Boolean = source.fetchResult()
}
