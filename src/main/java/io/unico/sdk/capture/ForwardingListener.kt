package io.unico.sdk.capture

/** Repassa a gravação e a leitura de valores ao [delegate]. */
class ForwardingListener(
    private val delegate: SessionEntryBackend,
) : SessionEntryStore {

    override fun save(sdkError: String, message: String) =
        delegate.save(sdkError, message)

    override fun load(sessionId: String): String? =
        delegate.load(sessionId)
}
