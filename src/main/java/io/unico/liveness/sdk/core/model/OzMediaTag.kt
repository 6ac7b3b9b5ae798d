/*
 * Tags the media of each OzAction, plus Blank, which no action maps to.
 */
package io.unico.liveness.sdk.core.model

/** What a captured media shows. */
enum class OzMediaTag {
    Blank, VideoSelfieOneShot, VideoSelfieSmile, VideoSelfieBlink, VideoSelfieHeadUp, VideoSelfieHeadDown,
    VideoSelfieHeadLeft, VideoSelfieHeadRight, VideoSelfieScan, VideoSelfieZoomIn, VideoSelfieZoomOut
}
