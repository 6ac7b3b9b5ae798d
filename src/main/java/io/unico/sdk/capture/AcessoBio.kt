package io.unico.sdk.capture

/**
 * Implements StringProvider by suspending on the delegate's fetch and returning its nullable
 * result unchanged.
 */
class AcessoBio(private val delegate: StringSource) : StringProvider {
    override suspend fun provide(): String? {
        return delegate.fetch()
    }
}
