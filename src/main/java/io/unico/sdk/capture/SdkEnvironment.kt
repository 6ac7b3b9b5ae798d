package io.unico.sdk.capture

/**
 * Which environment the SDK's requests go to: the alternate one when the system property
 * `unico.capture.alternate` is `true` (a setting; unset, the default one).
 */
object SdkEnvironment {

    @JvmStatic
    fun isAlternate(): Boolean = java.lang.Boolean.getBoolean("unico.capture.alternate")
}
