/*
 * Turns a Result into message text, preferring a LicenseException's message. With no exception or
 * no message, the text is the string "null".
 */
package io.unico.internal

import io.unico.liveness.sdk.exceptions.LicenseException

internal object LicenseFailureMessage : (Result<Any?>) -> CharSequence {
    override fun invoke(result: Result<Any?>): CharSequence {
        val exception = result.exceptionOrNull()
        val licenseException = exception as? LicenseException
        return (licenseException?.message ?: exception?.message).toString()
    }
}
