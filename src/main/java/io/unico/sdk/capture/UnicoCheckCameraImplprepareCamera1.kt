package io.unico.sdk.capture

/** A capture's result as the host receives it: the image in Base64 (null where BitmapUtils.bitmapToBase64 could not encode it). */
open class UnicoCheckCameraImplprepareCamera1(private val base64: String?) {

    open fun onUserClosedCameraManually(): String? = base64
}
