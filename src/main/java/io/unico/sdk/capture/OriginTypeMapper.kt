package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.types.OriginType

/** Maps the host's [OriginType] to the origin the session records ([toSdkOrigin]). */
object OriginTypeMapper {
    fun onUserClosedCameraManually(originType: OriginType): SdkOrigin = originType.toSdkOrigin()
}
