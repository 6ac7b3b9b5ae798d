/*
 * Turns a liveness Intent into a CaptureResult. Media from the SDK become a CapturePayload through
 * MediaPayloadBuilder and DefaultResultFactory; otherwise Failure(0) results.
 */
package io.unico.sdk.capture

import android.content.Intent

import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia

class IntentResultParser(
    private val intent: Intent?,
) : ResultParser {

    private fun buildPayload(results: List<OzAbstractMedia>): CapturePayload {
        return MediaPayloadBuilder(
            results,
            DefaultResultFactory
        ).buildPayload()
    }

    override fun parseResult(): CaptureResult {
        val results = OzLivenessSDK.getResultFromIntent(intent)
        // A null media list skips let, leaving transitionResult null, so the check below yields
        // Failure(0).
        val transitionResult = results?.let { buildPayload(it) }

        return if (transitionResult is CapturePayload) {
            CaptureResult.Success(transitionResult)
        } else {
            CaptureResult.Failure(0)
        }
    }
}
