/*
 * Exposes the security object of a SdkSecurityProvider, calling getSdkSecurity on every read.
 */
package io.unico.sdk.capture

class SdkSecurityAccessor constructor(
  private val longClickable: SdkSecurityProvider
) {
  val sdkSecurity get() = longClickable.getSdkSecurity()
}
