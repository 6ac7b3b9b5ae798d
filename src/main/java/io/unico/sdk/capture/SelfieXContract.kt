package io.unico.sdk.capture

/** The selfie screen's feature check, under the name UnicoCheckLoaderloadSdkInjections18 registers it by: SelfieXActivity is one. */
internal typealias SelfieXContract = FeatureCheck

/** What SelfieXActivity is built on, as UnicoCheckLoaderloadSdkInjections18 resolves it: the [SettingsProvider]. */
typealias SelfieXInput = SettingsProvider
