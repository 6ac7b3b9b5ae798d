package io.unico.sdk.capture

import com.facetec.sdk.FaceTecSessionResult

/** Maps a finished FaceTec session to what the capture hands on. */
class SessionResultMapper {
    companion object {
        @JvmStatic
        fun toCaptureDataResult(result: FaceTecSessionResult?): CaptureResult = result.toCaptureView()

        // Nothing reads what the request holds: AuthDataRequest has no members.
        @JvmStatic
        fun toAuthDataRequest(result: FaceTecSessionResult): AuthDataRequest = object : AuthDataRequest {}
    }
}
