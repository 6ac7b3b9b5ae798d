package io.unico.sdk.capture

/** The text a dispatchWindowInsetsAnimationStart call answers with (isPreferKeepClear reads it). */
class dispatchWindowInsetsAnimationPrepare(private val value: String) {
    fun onSystemClosedCameraTimeoutSession(): String = value
}
