/*
 * Turns an app key, plus either a face controller or an identifier, into a result string. The
 * string is computed on the IO dispatcher and then handed to a callback on the main dispatcher.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccessResolver private constructor(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val transition: CaptureTransition
) {

    /** Builds the result on the IO dispatcher and hands it to [promise] on the main dispatcher. */
    fun resolveAsync(
        appKey: Map<String, Any>,
        identifier: String,
        faceCtrl: FaceController?,
        viewConfig: CaptureViewConfig,
        promise: ResultCallback
    ) {
        CoroutineScope(ioDispatcher).launch {
            val result = resolveAccess(appKey, identifier, faceCtrl, viewConfig)
            // Switching context before invoking makes the callback run on the main dispatcher,
            // even though the result was built on IO.
            withContext(mainDispatcher) { promise.invoke(result) }
        }
    }

    /**
     * When a controller is present, the identifier and view config are ignored, and transition is
     * read only on this path.
     */
    private fun resolveAccess(
        appKey: Map<String, Any>,
        identifier: String,
        faceCtrl: FaceController?,
        viewConfig: CaptureViewConfig
    ): String =
        faceCtrl?.let { controller ->
            MyDeviceToken.create(appKey, controller.settings(), transition.current())
        } ?: RecyclerBuilder.build(appKey, identifier, viewConfig) // no controller: build from the identifier instead
}
