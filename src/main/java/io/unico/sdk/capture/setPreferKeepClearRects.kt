package io.unico.sdk.capture

class setPreferKeepClearRects(
    private val focusable: setFocusable,
    private val rects: TextBytesConverter
) : TypedTextCipher {

    override fun decrypt(typedText: TypedText): String? =
        focusable.onSystemChangedTypeCameraTimeoutFaceInference(rects.convert(typedText.text()), typedText.dataType())

    override fun encrypt(typedText: TypedText): String? =
        focusable.onSystemChangedTypeCameraTimeoutFaceInference(typedText.text())
}
