package io.unico.sdk.capture

/** The 15 int settings [CaptureSettingsReader.createFromBundle] reads from a Bundle (another class than the String [CaptureSettings]). */
class CaptureBundleSettings(
    image: Int,
    audioBitrate: Int,
    audioBitrateDuplicate: Int,
    pattern: Int,
    fpsCompress: Int,
    highQuality: Int,
    shutter: Int,
    highQualityAgain: Int,
    host: Int,
    apiKey: Int,
    path: Int,
    switchCamera: Int,
    firebaseLogsKey: Int,
    secret: Int,
    apiKeyFallback: Int
)
