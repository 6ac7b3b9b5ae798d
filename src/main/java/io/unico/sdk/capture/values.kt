package io.unico.sdk.capture

import com.privora.acessobio_android.onboarding.types.OriginType

/** Maps the host's [OriginType] to the origin name the session records. */
object values {
    fun onUserClosedCameraManually(originType: OriginType): String = originType.name
}
