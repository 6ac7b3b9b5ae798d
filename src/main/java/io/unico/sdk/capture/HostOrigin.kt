package io.unico.sdk.capture

/**
 * The host platform the SDK was started from and its description, as AcessoBio.setOrigin records
 * them; each AcessoBio.build() clears the origin for the next one.
 */
object HostOrigin {

    private var origin: SdkOrigin? = null
    private var description: String? = null

    fun onSystemClosedCameraTimeoutSession(origin: SdkOrigin, description: String) {
        this.origin = origin
        this.description = description
    }

    fun onErrorAcessoBio() {
    }

    fun onSystemChangedTypeCameraTimeoutFaceInference() {
        origin = null
        description = null
    }
}
