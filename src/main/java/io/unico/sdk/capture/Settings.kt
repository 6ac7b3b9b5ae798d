package io.unico.sdk.capture

/** The settings a [SettingsProvider] hands out; tells whether the feature it guards is on. */
interface Settings {
    fun isFeatureEnabled(): Boolean
}
