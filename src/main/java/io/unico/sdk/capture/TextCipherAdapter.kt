package io.unico.sdk.capture

class TextCipherAdapter(
    private val cipher: TextCipher,
    private val converter: getPreferKeepClearRects
) : getVisibility {

    override fun convertedText(surface: getLocationInSurface): String? =
        cipher.onSystemChangedTypeCameraTimeoutFaceInference(converter.convert(surface.primary()), surface.secondary())

    override fun text(surface: getLocationInSurface): String? =
        cipher.onSystemChangedTypeCameraTimeoutFaceInference(surface.primary())
}
