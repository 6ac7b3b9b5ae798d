package io.unico.sdk.capture

/** The SDK's feature flags, read by key; a flag that is not set gives the default. */
interface FeatureFlags {
    fun getFlag(key: String, default: Boolean): Boolean
}
