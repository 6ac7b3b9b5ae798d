/*
 * Implements the session's screen callbacks as default methods over the bound layout: hints go to
 * centerHint, face fit and scale to frameView, progress and busy state to lottieView, and results
 * to finish. Each view call is skipped while binding is null, so callbacks that arrive before the
 * layout is bound or after it is cleared change no view. The implementer supplies the state the
 * defaults share: scanAnimator holds the one running scan animation, and presenter receives
 * retries. initViews should run once the layout is bound, and resumeViews after a pause.
 */
package io.unico.internal

import android.content.Context
import android.view.View
import android.view.ViewPropertyAnimator
import io.unico.liveness.sdk.core.OzLivenessResultCode
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.Icon
import io.unico.liveness.sdk.customization.UICustomization

/**
 * The liveness screen a session shows on (LivenessFragment): the [LivenessContract.Screen] calls of
 * the session, drawn on the views of [binding]; [finish] hands the result back to the caller.
 */
interface LivenessScreen : LivenessContract.Screen {
    var binding: ActivityActionBinding?
    val customization: UICustomization
    var currentIcon: Icon?
    var lowLightWasDetected: Boolean
    var presenter: LivenessContract.Presenter?
    val allowDebugVisualization: Boolean
    var scanAnimator: ViewPropertyAnimator?
    val localeContext: Context?
    val actions: List<OzAction>

    fun finish(resultCode: Int, errorMessage: String? = null, media: Array<out OzAbstractMedia>? = null)

    override fun onResult(code: Int, media: List<OzAbstractMedia>?, message: String?) =
        finish(code, message, media?.toTypedArray())

    /**
     * Strings come from localeContext when it is set, so hints follow the chosen locale; otherwise
     * they come from the UI context.
     */
    private fun text(res: Int): String = (localeContext ?: getUiContext()).getString(res)

    override fun showHint(hint: Int, icon: Icon?) {
        // The icon is stored even when no layout is bound.
        currentIcon = icon
        binding?.centerHint?.apply {
            text = text(hint)
            visibility = View.VISIBLE
        }
    }

    override fun showActionHint(title: Int, subtitle: Int?) {
        binding?.centerHint?.apply {
            // The subtitle goes on a second line under the title.
            text = if (subtitle == null) text(title) else text(title) + "\n" + text(subtitle)
            visibility = View.VISIBLE
        }
    }

    override fun setFaceValid(valid: Boolean) {
        binding?.frameView?.faceFitted = valid
    }

    override fun setScale(scale: Float) {
        binding?.frameView?.apply {
            relativeWidth = scale
            requestLayout()
        }
    }

    override fun onProgress(progress: Float) {
        binding?.lottieView?.progress = progress
    }

    override fun startScanAnimation() {
        val frame = binding?.frameView ?: return
        // Cancelling first keeps a single animation running when the scan restarts.
        scanAnimator?.cancel()
        // Grows the frame to 110% over 1.5 s; stopScanAnimation and resumeViews snap it back to 1.
        scanAnimator = frame.animate().scaleX(1.1f).scaleY(1.1f).setDuration(SCAN_DURATION).also { it.start() }
    }

    override fun stopScanAnimation() {
        scanAnimator?.cancel()
        scanAnimator = null
        binding?.frameView?.apply {
            scaleX = 1f
            scaleY = 1f
        }
    }

    override fun showProcessing() = setBusy(true)

    override fun setBusy(busy: Boolean) {
        binding?.apply {
            lottieView.visibility = if (busy) View.VISIBLE else View.GONE
            // Busy and hint visibility are opposite: while processing, the hint is hidden.
            centerHint.visibility = if (busy) View.GONE else View.VISIBLE
        }
    }

    override fun onRetry() {
        stopScanAnimation()
        // Resets the fit state before the presenter restarts, so the old fit does not show during
        // the new attempt.
        setFaceValid(false)
        presenter?.restart()
    }

    override fun onStarted() = setBusy(false)

    override fun onFinished() = stopScanAnimation()

    override fun onCancelled() = finish(CANCELLED)

    /** Sets the views up once the layout is bound. */
    fun initViews(binding: ActivityActionBinding) {
        binding.frameView.debugVisualization = allowDebugVisualization
        binding.ibClose.setOnClickListener { finish(CANCELLED) }
        binding.viewLog.visibility = if (allowDebugVisualization) View.VISIBLE else View.GONE
        binding.lottieView.visibility = View.GONE
    }

    /** Brings the views back after the screen was paused: no face fitted and no scan animation until the tracker reports again. */
    fun resumeViews(binding: ActivityActionBinding) {
        binding.frameView.faceFitted = false
        scanAnimator?.cancel()
        scanAnimator = null
        binding.frameView.scaleX = 1f
        binding.frameView.scaleY = 1f
    }
}

private const val SCAN_DURATION = 1500L

// The user closed the screen (as the back button does).
private const val CANCELLED = OzLivenessResultCode.USER_CLOSED_LIVENESS
