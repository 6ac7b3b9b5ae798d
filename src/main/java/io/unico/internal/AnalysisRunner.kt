package io.unico.internal

import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.OzException
import io.unico.liveness.sdk.network.OzForensicsService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs an [AnalysisRequest]: in its folder (a new one holding its folder meta, unless it names one), uploads its media set,
 * runs its analyses and hands the outcome to the listener on the main thread.
 */
internal class AnalysisRunner(
    private val service: OzForensicsService,
    private val upload: UploadComponent,
    private val analysis: AnalysisComponent,
    config: OzConfig,
    private val scope: CoroutineScope,
    private val result: ResultComponent
) {
    fun run(request: AnalysisRequest, listener: AnalysisRequest.AnalysisListener): Cancelable {
        val onStatus = StatusForwardingLambda(listener)
        return scope.launch {
            val outcome = runCatching {
                analysis.check(request.analyses)
                val folderId = request.folderId ?: service.createFolder(request.folderMeta)
                val uploaded = upload.upload(service, folderId, request.mediaSet.toList(), onStatus)
                result.result(folderId, analysis.analyze(service, folderId, request.analyses, onStatus), uploaded)
            }
            withContext(Dispatchers.Main) {
                outcome.onSuccess(listener::onSuccess).onFailure {
                    listener.onError(it as? OzException ?: ThrowableToOzException.INSTANCE(it))
                }
            }
        }.toCancelable()
    }
}
