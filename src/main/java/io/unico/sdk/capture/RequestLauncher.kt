package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

internal class RequestLauncher(
   private val orientation: RequestRepository,
    private val uiDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoroutineScope {

    override val coroutineContext: CoroutineContext
        get() = ioDispatcher

    // Sends the request in the background and reports the outcome to the callback on the UI dispatcher.
    fun execute(reason: String?, context: RequestCallback) {
        launch {
            val invalidatedReason = orientation.send(reason ?: "")
            withContext(uiDispatcher) {
                val allEnabledModels = Outcomes.onSuccess(invalidatedReason) { context.onSuccess() }
                Outcomes.onFailure(allEnabledModels) { error -> context.onError(error) }
            }
        }
    }

}
