package io.unico.sdk.capture

/** How SecureRequestExecutor sends a request: encoded, encrypted under a session key, or as it is. */
enum class SecurityMode {
    ENCODED,
    SESSION_ENCRYPTED,
    PLAIN
}
