package io.unico.internal

import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.OzException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal object ListenerTaskRunner {
    /**
     * Runs [block] in [scope] and reports its result to [listener] on [context].
     * A failure is converted with [errorMapper] before it is reported.
     */
    fun <T> launchTask(
        scope: CoroutineScope,
        block: suspend () -> T,
        context: CoroutineContext,
        listener: StatusListener<T>,
        errorMapper: (Throwable) -> OzException,
    ) {
        scope.launch {
            runCatching { block() }
                .onSuccess { value ->
                    withContext(context) {
                        listener.onSuccess(value)
                    }
                }
                .onFailure { error ->
                    withContext(context) {
                        listener.onError(errorMapper(error))
                    }
                }
        }
    }
}
