package io.unico.sdk.capture

/** The 15 int settings [CaptureSettingsReader.createFromBundle] reads from a Bundle (another class than the String [CaptureSettings]). */
data class CaptureBundleSettings(
    val image: Int,
    val audioBitrate: Int,
    val audioBitrateDuplicate: Int,
    val pattern: Int,
    val fpsCompress: Int,
    val highQuality: Int,
    val shutter: Int,
    val highQualityAgain: Int,
    val host: Int,
    val apiKey: Int,
    val path: Int,
    val switchCamera: Int,
    val firebaseLogsKey: Int,
    val secret: Int,
    val apiKeyFallback: Int
)
