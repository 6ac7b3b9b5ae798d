package io.unico.internal

import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.network.OzForensicsService
import io.unico.liveness.sdk.network.model.Media

/** Uploads the media a request sends on its own into its folder, reporting each as it goes up. */
internal class UploadComponent {
    suspend fun upload(
        service: OzForensicsService,
        folderId: String,
        media: List<OzAbstractMedia>,
        onStatus: (AnalysisRequest.AnalysisStatus) -> Unit
    ): List<Media> = media.mapIndexed { index, item ->
        val progress = UploadProgressLambda(onStatus, item, index, media)
        progress(media.size, 0)
        service.upload(folderId, item).also { progress(media.size, 100) }
    }

    companion object {
        val instance = UploadComponent()
    }
}
