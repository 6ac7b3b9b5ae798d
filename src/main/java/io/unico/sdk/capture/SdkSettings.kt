package io.unico.sdk.capture

/** The SDK's settings CaptureSetup hands to the navigation handler it sets up. */
interface SdkSettings
