package io.unico.sdk.capture

/** What the selfie screen saw of the face: its blinks and the head angles over time. */
data class FaceMetrics(
    val blinkCount: Int?,
    val pitchAngles: List<AngleSample>,
    val rollAngles: List<AngleSample>,
    val yawAngles: List<AngleSample>
)
