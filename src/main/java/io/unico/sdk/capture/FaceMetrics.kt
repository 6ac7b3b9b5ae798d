package io.unico.sdk.capture

/** What the selfie screen saw of the face: its blinks and the head angles over time. */
class FaceMetrics(
    blinkCount: Int?,
    pitchAngles: List<AngleSample>,
    rollAngles: List<AngleSample>,
    yawAngles: List<AngleSample>
)
