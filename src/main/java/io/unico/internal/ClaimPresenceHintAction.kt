package io.unico.internal

import kotlinx.coroutines.flow.FlowCollector

internal class ClaimPresenceHintAction internal constructor(
    private val request: ClaimRequest
) : suspend (FlowCollector<ClaimEvent>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<ClaimEvent>) {
        // Falls back to 0.6 when the request has no hint source.
        request.hint().update(request.hintSource()?.level() ?: 0.6f)
    }
}
