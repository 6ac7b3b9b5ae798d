/*
 * Gives an SDK security object typed Any?, so callers must cast it and handle null.
 */
package io.unico.sdk.capture

interface SdkSecurityProvider {
    fun getSdkSecurity(): Any?
}
