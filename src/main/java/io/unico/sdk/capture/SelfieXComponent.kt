package io.unico.sdk.capture

/** The selfie screen's component, built on its [SelfieXContract] (UnicoCheckLoaderloadSdkInjections18). */
internal class SelfieXComponent(private val contract: SelfieXContract)
