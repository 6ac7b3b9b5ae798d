package io.unico.sdk.capture

/** A check whether a feature is enabled. */
internal interface FeatureCheck {
    fun isEnabled(): Boolean
}
