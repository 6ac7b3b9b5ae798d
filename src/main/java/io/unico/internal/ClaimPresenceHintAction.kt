package io.unico.internal

import kotlinx.coroutines.flow.FlowCollector

internal class ClaimPresenceHintAction<T> internal constructor(
    private val request: LivenessController
) : suspend (FlowCollector<T>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<T>) {
        // Sets the screen's frame scale to the tracker's, falling back to 0.6 when there is no tracker or it gives no scale.
        request.getAction().setScale(request.tracker?.frameScale ?: 0.6f)
    }
}
