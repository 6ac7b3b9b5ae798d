package io.unico.sdk.capture

/**
 * The host platform the SDK was started from and its description, as AcessoBio.setOrigin records
 * them; each AcessoBio.build() counts a start and clears the origin for the next one.
 */
object hashCode {

    private var origin: String? = null
    private var description: String? = null
    private var starts = 0

    fun onSystemClosedCameraTimeoutSession(origin: String, description: String) {
        this.origin = origin
        this.description = description
    }

    fun onErrorAcessoBio() {
        starts++
    }

    fun onSystemChangedTypeCameraTimeoutFaceInference() {
        origin = null
        description = null
    }
}
