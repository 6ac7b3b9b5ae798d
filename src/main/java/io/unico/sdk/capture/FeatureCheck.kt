package io.unico.sdk.capture

/** A check whether a feature is enabled. */
interface FeatureCheck {
    fun isEnabled(): Boolean
}
