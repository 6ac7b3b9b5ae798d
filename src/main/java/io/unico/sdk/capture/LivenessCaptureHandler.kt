/*
 * Runs one liveness capture through an activity-result launcher that is registered on a
 * DorothyActivity. startCapture launches the start intent, and the launcher's callback maps the
 * returned code and data into a LivenessResult. A Success is submitted once a session is obtained,
 * with onLoading toggled around the submission, and any other result is reported and the activity
 * is finished at once. The launcher is registered in init, so the handler has to be built before
 * the activity reaches STARTED, as the activity-result API requires.
 */
package io.unico.sdk.capture

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import io.unico.liveness.dorothy.presentation.DorothyActivity
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class LivenessCaptureHandler(
    private val activity: DorothyActivity,
    private val actions: List<OzAction>,
    private val resultListener: CaptureResultListener?,
    private val captureMode: Int,
    private val submitResult: suspend (
        result: LivenessResult,
    ) -> SubmitResponse,
    private val onLoading: (Boolean) -> Unit,
    private val sessionKey: String,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    private val session: LivenessSession,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BaseCapture(), CoroutineScope {

    private val livenessLauncher: ActivityResultLauncher<Intent>

    init {
        session.setCaptureMode(captureMode)

        livenessLauncher =
            activity.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { act ->

                when (
                    val result =
                        LivenessResultMapper(LivenessIntentData(act.data))
                            .map(act.resultCode)
                ) {
                    is LivenessResult.Success -> sendResult(result)
                    else -> {
                        // Non-success results skip session and submission, and the activity is
                        // finished here without waiting for the listener's completion callback.
                        reportResult(result)
                        activity.finish()
                    }
                }
            }
    }

    /**
     * The context holds only the IO dispatcher, so launch calls without an explicit context start
     * on IO.
     */
    override val coroutineContext: CoroutineContext
        get() = ioDispatcher

    private fun sendResult(result: LivenessResult) {
        launch(coroutineContext) {

            session
                .requestSession(sessionKey) { _ ->
                    launch(mainDispatcher) {
                        onLoading(true)
                        // The returned SubmitResponse is discarded, and the listener gets the
                        // original result.
                        submitResult(result)
                        onLoading(false)
                        reportResult(result)
                    }
                }
        }
    }

    // Hands the result to the listener, which finishes the activity when done.
    private fun reportResult(
        result: LivenessResult
    ) {
        resultListener?.onResult(result, captureInfo()) {
            activity.finish()
        }
    }

    private fun captureInfo() = CaptureInfo(
        BaseCapture.defaultInfo(),
        captureMode,
        session.sessionId(),
        session.attemptInfo()
    )

    /**
     * The launcher from init does the launch, and its callback handles the outcome.
     */
    fun startCapture() {
        livenessLauncher.launch(OzLivenessSDK.createStartIntent(actions))
    }
}
