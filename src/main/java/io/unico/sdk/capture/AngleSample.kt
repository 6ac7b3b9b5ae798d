package io.unico.sdk.capture

/** One head angle of a face, in degrees, and when it was seen. */
data class AngleSample(val angle: Double?, val timestamp: Long?)
