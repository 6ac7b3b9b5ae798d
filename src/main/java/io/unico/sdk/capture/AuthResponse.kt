package io.unico.sdk.capture

/** The answer an authentication flow asks the FaceTec session to confirm: its payload holds the scan-result blob. */
interface AuthResponse {
    fun payload(): Payload

    interface Payload {
        fun scanResultBlob(): String
    }
}
