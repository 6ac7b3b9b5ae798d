package io.unico.sdk.capture

/** The capture's settings store, which a [CaptureStateController] is built on. */
interface CaptureSettingsStore
