package io.unico.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.onStart

// Coroutine block: collects the source's flow into the controller, running the start action first.
internal class RequestCollectJob(
    private val text: FilterTextSource,
    private val request: RequestController
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        text.toFlow()
            .onStart(RequestCollectStart(request))
            .collect(RequestCollector(request))
    }
}
