package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult

/** Maps a finished FaceTec session to what the capture hands on. */
class SessionResultMapper {
    companion object {
        @JvmStatic
        fun toCaptureDataResult(result: FaceTecSessionResult?): CaptureResult = result.toCaptureView()
    }
}
