package io.unico.sdk.capture

/** The capture's helper; CaptureEntryModule (which nothing loads) registers it as a singleton (HelperProvider). */
interface CaptureHelper
