package io.unico.sdk.capture

/** The authentication flow FaceScanProcessor runs after a successful face scan, and counts. */
interface AuthFlow {
    fun configureTimeout(seconds: Int)

    suspend fun startAuthentication(sessionToken: String, listener: AuthFlowListener)

    fun faceScanCount(): Int

    fun authCount(): Int
}
