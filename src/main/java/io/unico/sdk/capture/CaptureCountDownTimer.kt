/*
 * Runs the onTimeout callback once a capture timeout elapses, using an Android CountDownTimer that
 * ticks each second and does nothing per tick; each start builds a new timer, and cancel stops the
 * one from the latest start.
 */
package io.unico.sdk.capture

import android.os.CountDownTimer

open class CaptureCountDownTimer(
    private val onTimeout: () -> Unit
) : CaptureTimer {

    private var timer: CountDownTimer? = null

    override fun start(timeOut: Long) {
        timer = TimeoutTimer(timeOut, this)
        timer?.start()
    }

    override fun cancel() {
        timer?.cancel()
    }

    // Counts down in one-second steps and runs the timeout callback when finished.
    class TimeoutTimer(
        millisInFuture: Long,
        private val owner: CaptureCountDownTimer
    ) : CountDownTimer(millisInFuture, 1000L) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            owner.onTimeout.invoke()
        }

    }
}
