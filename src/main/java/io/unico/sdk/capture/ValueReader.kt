package io.unico.sdk.capture

class ValueReader internal constructor(
    private val helper: dismissKeyboardShortcutsHelper,
) {
    fun <T> read(key: String): T? = helper.onSystemClosedCameraTimeoutSession(key)
}
