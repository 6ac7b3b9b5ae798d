/*
 * Sends a request through the repository on a background dispatcher, then switches to the UI
 * dispatcher to pass the outcome to the callback. The success handler runs first, and its result
 * is handed to the failure handler.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

internal class RequestLauncher(
   private val repository: RequestRepository,
    private val uiDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoroutineScope {

    /**
     * The scope's context is only the IO dispatcher, so each launch below starts off the UI
     * thread.
     */
    override val coroutineContext: CoroutineContext
        get() = ioDispatcher

    // Sends the request in the background and reports the outcome to the callback on the UI dispatcher.
    fun execute(reason: String?, callback: RequestCallback) {
        launch {
            // A null reason is sent as an empty string.
            val outcome = repository.send(reason ?: "")
            withContext(uiDispatcher) {
                val afterSuccess = Outcomes.onSuccess(outcome) { callback.onSuccess() }
                Outcomes.onFailure(afterSuccess) { error -> callback.onError(error) }
            }
        }
    }

}
