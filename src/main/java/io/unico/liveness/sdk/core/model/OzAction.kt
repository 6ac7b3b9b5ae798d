package io.unico.liveness.sdk.core.model

import io.unico.internal.DetectionResult
import io.unico.liveness.sdk.R

/** The liveness actions a capture asks of the user (one R.string.action_*_go each, and OneShot). */
enum class OzAction(internal val ozMediaTag: OzMediaTag, private val goText: Int?) {
    Smile(OzMediaTag.VideoSelfieSmile, R.string.action_smile_go),
    Blink(OzMediaTag.VideoSelfieBlink, R.string.action_blink_go),
    HeadUp(OzMediaTag.VideoSelfieHeadUp, R.string.action_head_up_go),
    HeadDown(OzMediaTag.VideoSelfieHeadDown, R.string.action_head_down_go),
    HeadLeft(OzMediaTag.VideoSelfieHeadLeft, R.string.action_head_left_go),
    HeadRight(OzMediaTag.VideoSelfieHeadRight, R.string.action_head_right_go),
    Scan(OzMediaTag.VideoSelfieScan, R.string.action_scan_go),
    ZoomIn(OzMediaTag.VideoSelfieZoomIn, R.string.action_zoom_in_go),
    ZoomOut(OzMediaTag.VideoSelfieZoomOut, R.string.action_zoom_out_go),
    OneShot(OzMediaTag.VideoSelfieOneShot, null);

    /** What the user is asked to do, shown while the action runs. */
    internal val hint: DetectionResult.Hint? get() = goText?.let { DetectionResult.Hint(it) }
}
