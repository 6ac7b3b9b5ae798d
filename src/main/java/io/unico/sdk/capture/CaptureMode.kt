package io.unico.sdk.capture

/** The capture's mode; it picks the texts the capture shows (ModeProvider). */
enum class CaptureMode {
    DEFAULT,
    SECONDARY,
    TERTIARY
}
