package io.unico.sdk.capture

/** The capture's helper; CaptureModule registers it as a singleton (HelperProvider). */
interface CaptureHelper
