package io.unico.sdk.capture

class setPreferKeepClearRects(
    private val focusable: TextCipher,
    private val rects: getPreferKeepClearRects
) : getVisibility {

    override fun convertedText(surface: getLocationInSurface): String? =
        focusable.onSystemChangedTypeCameraTimeoutFaceInference(rects.convert(surface.primary()), surface.secondary())

    override fun text(surface: getLocationInSurface): String? =
        focusable.onSystemChangedTypeCameraTimeoutFaceInference(surface.primary())
}
