package io.unico.liveness.sdk.analysis

import android.content.Context
import io.unico.internal.AnalysisComponent
import io.unico.internal.AnalysisRunner
import io.unico.internal.ResultComponent
import io.unico.internal.UploadComponent
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.analysis.entity.Analysis
import io.unico.liveness.sdk.analysis.entity.RequestResult
import io.unico.liveness.sdk.core.Cancelable
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.exceptions.NoAnalysisException
import io.unico.liveness.sdk.exceptions.NoMediaInAnalysisException
import io.unico.liveness.sdk.exceptions.OzException

/**
 * Represents an analysis that will be performed.
 *
 * The analysis unites several media objects to be analyzed in the same request.
 *
 * The request also may hold some medias (via [mediaSet] property) that can be uploaded separately
 * to the analysis process.
 *
 * @property analyses List of analyses
 * @property mediaSet Set of medias that will be uploaded
 * @property folderMeta Optional folder meta data
 * @property folderId Optional folder id to associate with request
 */
public class AnalysisRequest private constructor(
  public var analyses: List<Analysis>,
  public var mediaSet: Set<OzAbstractMedia>,
  internal val folderMeta: HashMap<String, String>,
  public val folderId: String?,
) {

  /**
   * @param success executes after getting [RequestResult]
   * @param failure executes when the request fails
   * @param statusChange executes when the analysis status changes
   * @return [Cancelable] for this operation
   */
  public fun run(
    success: (RequestResult) -> Unit,
    failure: (Exception) -> Unit,
    statusChange: ((AnalysisStatus) -> Unit)? = null
  ): Cancelable {
    return run(
      object : AnalysisListener {
        override fun onError(exception: OzException) = failure(exception)
        override fun onStatusChange(status: AnalysisStatus) {
          statusChange?.invoke(status)
        }
        override fun onSuccess(result: RequestResult) = success(result)
      }
    )
  }

  /**
   * Runs analysis on media list.
   *
   * @param listener Wraps callbacks to listen to this operation
   * @return [Cancelable] for this operation
   */
  public fun run(
    listener: AnalysisListener
  ): Cancelable {
    return AnalysisRunner(
      OzLivenessSDK.service,
      UploadComponent.instance,
      AnalysisComponent.instance,
      OzLivenessSDK.config,
      OzLivenessSDK.coroutineScope,
      ResultComponent.instance
    )
      .run(this, listener)
  }

  /**
   * Builder for [AnalysisRequest]
   */
  public class Builder {
    private var folderId: String? = null
    private val analyses = ArrayList<Analysis>()
    private val mediaSet = LinkedHashSet<OzAbstractMedia>()
    private val folderMeta = HashMap<String, String>()

    public fun setFolderId(folderId: String?): Builder = apply { this.folderId = folderId }

    public fun addAnalyses(analysisList: List<Analysis>): Builder = apply {
      analysisList.forEach(this::addAnalysis)
    }

    public fun addAnalyses(vararg analysisItems: Analysis): Builder = apply {
      analysisItems.forEach(this::addAnalysis)
    }

    public fun addAnalysis(analysis: Analysis): Builder = apply {
      if (analysis.mediaList.isEmpty()) {
        throw NoMediaInAnalysisException(analysis)
      }
      analyses.add(analysis)
    }

    public fun addFolderMeta(pairs: Map<String, String>): Builder = apply { folderMeta.putAll(pairs) }

    /**
     * Adds [media] to upload
     */
    public fun uploadMedia(media: OzAbstractMedia): Builder = apply { mediaSet.add(media) }

    /**
     * Adds [mediaList] to upload
     */
    public fun uploadMedia(mediaList: List<OzAbstractMedia>): Builder = apply { mediaSet.addAll(mediaList) }

    /**
     * Adds [medias] to upload
     */
    public fun uploadMedia(vararg medias: OzAbstractMedia): Builder = apply { mediaSet.addAll(medias) }

    /**
     * Adds [pairs] to folder metadata
     */
    public fun addFolderMeta(vararg pairs: Pair<String, String>): Builder = apply {
      pairs.forEach { (key, value) -> folderMeta[key] = value }
    }

    /**
     * @throws NoAnalysisException in case, when [mediaSet] and [analyses] is empty
     * @return [AnalysisRequest] instance
     */
    public fun build(): AnalysisRequest {
      if (mediaSet.isEmpty() && analyses.isEmpty()) {
        throw NoAnalysisException()
      }
      return AnalysisRequest(analyses, mediaSet, folderMeta, folderId)
    }
  }

  /**
   * Represents analysis request status
   */
  public sealed class AnalysisStatus {
    /**
     * Reported while media is being uploaded.
     *
     * [media] is the media currently uploading, [index] is its index in the medias list,
     * [uploadCount] is the total number of medias and [percentage] is the optional upload progress.
     */
    public data class UploadingMedia @JvmOverloads constructor(
      val media: OzAbstractMedia,
      val index: Int,
      val from: Int,
      val uploadCount: Int,
      val percentage: Int? = null
    ) : AnalysisStatus() {
      public fun getString(context: Context): String {
        return context.getString(
          when (media) {
            is OzAbstractMedia.OzVideo -> R.string.network_upload_status_processing
            else -> R.string.network_upload_status_processing_image
          }
        )
      }
    }

    /**
     * Status reported while the analysis is running.
     */
    public object RunningAnalysis : AnalysisStatus()
  }

  /**
   * Listener passed to [run] to process analysis request results
   */
  public interface AnalysisListener {
    public fun onStatusChange(status: AnalysisStatus) {}
    public fun onSuccess(result: RequestResult)
    public fun onError(exception: OzException)
  }
}
