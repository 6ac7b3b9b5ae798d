/*
 * Declares the callbacks an AuthFlow drives: audit trail and auth data lookups, confirmation,
 * cancellation, closing, OTP confirmation and completion.
 */
package io.unico.sdk.capture

/** Follows an [AuthFlow] (SessionCallback is one). */
interface AuthFlowListener {
    fun getFacetecAuditTrail(): List<String>

    suspend fun getAuthData(): AuthData

    fun onUserShouldConfirmAuthWithFaceTec(response: AuthResponse)

    fun onCancelled()

    fun onUserClosedApp(error: AuthError)

    fun onUserConfirmedOTPCode(nonFatal: Boolean)

    fun onCompleted()
}
