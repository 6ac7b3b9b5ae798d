package io.unico.liveness.sdk.analysis.entity

import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzMediaTag
import io.unico.liveness.sdk.exceptions.OzException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalysisResultTest {
    // An on-device verdict reaches each media: a media scored on its own keeps its verdict and score,
    // one without a score takes the analysis' verdict and no confidence; a failed analysis fails every
    // media and keeps the server's error code.
    @Test
    fun analysisVerdictIsSpreadOverItsMedia() {
        val scored = OzAbstractMedia.OzDocumentPhoto(OzMediaTag.Blank, "scored.jpg")
        val unscored = OzAbstractMedia.OzDocumentPhoto(OzMediaTag.Blank, "unscored.jpg")
        val analysis = Analysis(Analysis.Type.QUALITY, Analysis.Mode.ON_DEVICE, listOf(scored, unscored))
        fun verdicts(result: AnalysisResult) = listOf(result.resolution to result.confidenceScore) +
            result.resultMedia.map { it.resolution to it.confidenceScore }

        val passed = AnalysisResult(true, analysis, 0.8f, mapOf(scored to (false to 0.2f)))
        assertEquals(listOf(Resolution.SUCCESS to 0.8f, Resolution.DECLINED to 0.2f, Resolution.SUCCESS to null), verdicts(passed))
        val declined = AnalysisResult(false, analysis, 0.1f, null)
        assertEquals(listOf(Resolution.DECLINED to 0.1f, Resolution.DECLINED to null, Resolution.DECLINED to null), verdicts(declined))
        val failed = AnalysisResult(OzException("refused", null, 403), analysis)
        assertEquals(listOf(Resolution.FAILED to null, Resolution.FAILED to null, Resolution.FAILED to null), verdicts(failed))
        assertEquals(AnalysisResult.AnalysisError("refused", 403), failed.error)
    }
}
