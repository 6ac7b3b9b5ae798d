package io.unico.sdk.capture

/** One head angle of a face, in degrees, and when it was seen. */
class AngleSample(angle: Double?, timestamp: Long?)
