package io.unico.sdk.capture

/** The close events a notifier hands to the listeners, each under its [value]. */
enum class CallbackType {
    SESSION_TIMEOUT,
    USER_CLOSED_MANUALLY;

    fun value(): String = name
}
