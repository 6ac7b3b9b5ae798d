package io.unico.sdk.capture

/**
 * Adapts a ButtonPopupSource into a SilhouetteSource by returning its source() result from
 * provide.
 */
class ButtonPopupSilhouetteSource(
    private val source: ButtonPopupSource
) : SilhouetteSource {

    fun source() = source.source()

    override fun provide(): Any? = source()
}
