package io.unico.sdk.capture

/**
 * Creates a [GestureExclusionConfig] with the flag set to false.
 */
internal object GestureExclusionProvider : Function0<GestureExclusionConfig> {
    override fun invoke(): GestureExclusionConfig = GestureExclusionConfig(false)
}
