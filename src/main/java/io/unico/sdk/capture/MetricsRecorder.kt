package io.unico.sdk.capture

/** Keeps the metrics of the last selfie capture for the capture's payload. */
object MetricsRecorder {
    @JvmStatic
    var faceMetrics: FaceMetrics? = null

    /** Capture time from the first frame, time to the first frame and from it to a valid face (ms). */
    @JvmStatic
    var timings: Triple<Long, Long, Long>? = null
        private set

    @JvmStatic
    fun setTimings(captureDuration: Long, timeToFirstFrame: Long, timeToValidFace: Long) {
        timings = Triple(captureDuration, timeToFirstFrame, timeToValidFace)
    }
}
