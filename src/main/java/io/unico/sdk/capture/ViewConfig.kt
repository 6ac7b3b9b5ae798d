package io.unico.sdk.capture

/** The view configuration CaptureFlow hands to its camera launcher. */
interface ViewConfig
