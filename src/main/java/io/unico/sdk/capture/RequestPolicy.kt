package io.unico.sdk.capture

/** Whether a request goes out in the security mode its sender picks, or always encoded (SecureRequestExecutor). */
enum class RequestPolicy {
    AS_REQUESTED,
    FORCE_ENCODED
}
