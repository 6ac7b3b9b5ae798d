/*
 * Holds the outcome of one analysis together with a result for each of its media, and can be sent
 * through a Parcel. Two secondary constructors build it from an Analysis. The first takes a
 * success flag and optional scores for each media. The second takes a thrown error and marks the
 * analysis and every media FAILED. Both take the type, mode and params from the Analysis and keep
 * one ResultMedia for each entry of its mediaList.
 */
package io.unico.liveness.sdk.analysis.entity

import android.os.Parcelable
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.exceptions.OzException
import kotlinx.parcelize.Parcelize
import kotlin.Pair
import kotlinx.parcelize.RawValue

@Parcelize
data class AnalysisResult(
    val resolution: Resolution,
    val type: Analysis.Type,
    val mode: Analysis.Mode,
    var resultMedia: List<ResultMedia>,
    val confidenceScore: Float? = null,
    val analysis: Analysis? = null,
    val analysisId: String? = null,
    val params: Map<String, @RawValue Any?>? = null,
    val error: AnalysisError? = null,
    val serverRawResponse: String? = null
) : Parcelable {

    @Parcelize
    data class AnalysisError @JvmOverloads constructor(
        val message: String? = null,
        val apiErrorCode: Int? = null
    ) : Parcelable

    /**
     * Example: with success false and scores only for media A as (true, 0.9), A is SUCCESS at 0.9,
     * media B is DECLINED with no confidence, and the overall resolution is DECLINED.
     */
    constructor(
        success: Boolean,
        analysis: Analysis,
        confidenceScore: Float?,
        mediaScores: Map<OzAbstractMedia, Pair<Boolean, Float?>>?
    ) : this(
        resolution = if (success) Resolution.SUCCESS else Resolution.DECLINED,
        type = analysis.type,
        mode = analysis.mode,
        resultMedia = mediaScores.mediaFrom(success, analysis),
        confidenceScore = confidenceScore,
        analysis = analysis,
        analysisId = null,
        params = analysis.params,
        error = null,
        serverRawResponse = null
    )

    /**
     * The apiErrorCode is set only when the throwable is an OzException, and is null otherwise.
     */
    constructor(
        throwable: Throwable,
        analysis: Analysis
    ) : this(
        resolution = Resolution.FAILED,
        type = analysis.type,
        mode = analysis.mode,
        resultMedia = analysis.mediaList.map { mediaEntity ->
            ResultMedia(
                resolution = Resolution.FAILED,
                type = analysis.type,
                isOnDevice = true,
                sourceMedia = SourceMedia(mediaEntity)
            )
        },
        confidenceScore = null,
        analysis = analysis,
        analysisId = null,
        params = analysis.params,
        error = AnalysisError(throwable.message, (throwable as? OzException)?.apiErrorCode),
        serverRawResponse = null
    )
}

// Media without an entry in the score map falls back to the overall result and no confidence.
private fun Map<OzAbstractMedia, Pair<Boolean, Float?>>?.mediaFrom(
    success: Boolean, analysis: Analysis
): List<ResultMedia> =
    analysis.mediaList.map { mediaEntity ->
        val (mediaSuccess, mediaConfidence) = this?.get(mediaEntity) ?: (success to null)
        // The score lookup depends on OzAbstractMedia equality, and isOnDevice is always true
        // here.
        ResultMedia(
            resolution = if (mediaSuccess) Resolution.SUCCESS else Resolution.DECLINED,
            type = analysis.type,
            isOnDevice = true,
            sourceMedia = SourceMedia(mediaEntity),
            confidenceScore = mediaConfidence
        )
    }
