package io.unico.sdk.capture

/**
 * Holds the tracker that receives every origin this listener is given.
 */
internal class StatusOriginListener(
    private val status: StatusTracker
) : OriginListener {
    /**
     * Does no filtering or buffering and returns whatever trackOrigin returns.
     */
    override fun onOrigin(origin: CaptureOrigin) =
        status.trackOrigin(origin)
}
