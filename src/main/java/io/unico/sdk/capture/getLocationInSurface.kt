package io.unico.sdk.capture

/** A text and the data type it was encrypted for, as TextCipherAdapter reads them. */
interface getLocationInSurface {
    fun primary(): String

    fun secondary(): computeSystemWindowInsets?
}
