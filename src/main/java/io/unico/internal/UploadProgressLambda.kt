/*
 * Binds one media item, its position and the whole media list, so that each call reports that item
 * as an UploadingMedia status through onStatus. The list is read only for its size.
 */
package io.unico.internal

import io.unico.liveness.sdk.analysis.AnalysisRequest
import io.unico.liveness.sdk.core.model.OzAbstractMedia

// Reports upload progress of one media item as an UploadingMedia status
internal class UploadProgressLambda(
    private val onStatus: (AnalysisRequest.AnalysisStatus) -> Unit,
    private val media: OzAbstractMedia,
    private val mediaIndex: Int,
    private val mediaList: List<OzAbstractMedia>
) : Function2<Int, Int, Unit> {
    /**
     * Both arguments go into the status unchanged, in the order received.
     */
    override operator fun invoke(progress: Int, total: Int) {
        onStatus.invoke(
            AnalysisRequest.AnalysisStatus.UploadingMedia(
                media,
                mediaIndex, mediaList.size,
                progress, total
            )
        )
    }
}
