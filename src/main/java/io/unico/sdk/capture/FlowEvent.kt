package io.unico.sdk.capture

import io.unico.liveness.sdk.core.model.OzAbstractMedia

/** How a liveness flow of DorothyActivity ended: the media it captured, or an error code. */
sealed class FlowEvent {
    data class Captured(val media: List<OzAbstractMedia>) : FlowEvent()
    data class ErrorCode(val code: Int) : FlowEvent()
}
