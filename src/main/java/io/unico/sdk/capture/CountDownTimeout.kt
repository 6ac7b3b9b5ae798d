package io.unico.sdk.capture

import android.os.CountDownTimer

/**
 * Time-bounded listener which calls closure once a certain amount of time has elapsed
 */
class CountDownTimeout(
    private val callback: () -> Unit
) : Timeout {
    class ListenerTimer internal constructor(
        millis: Long,
        private val listener: CountDownTimeout,
    ) : CountDownTimer(millis, 1000) {
        override fun onTick(l: Long) {
        }

        override fun onFinish() {
            listener.callback.invoke()
        }
    }

    private var countDownTimer: CountDownTimer? = null

    /**
     * Starts the listener timer
     * @param millis time in milliseconds of the timer
     */
    override fun start(millis: Long) {
        this.countDownTimer = ListenerTimer(millis, this)
        countDownTimer?.start()
    }

    /**
     * Stops the listener timer
     */
    override fun cancel() {
        countDownTimer?.cancel()
    }

}
