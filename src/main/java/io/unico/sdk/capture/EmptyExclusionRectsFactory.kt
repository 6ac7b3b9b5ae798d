package io.unico.sdk.capture

internal object EmptyExclusionRectsFactory: () -> CaptureOptions {

    override fun invoke(): CaptureOptions {
        return create()
    }

    fun create(): CaptureOptions {
        return CaptureOptions()
    }
}
