package io.unico.sdk.capture

/** The seven parts StateProvider resolves from the [ServiceLocator]; ProviderRegistry registers StateProvider under it. */
class StateHolder(
    private val horizontalThumb: setHorizontalScrollbarThumbDrawable,
    private val fadingEdge: setFadingEdgeLength,
    private val horizontalFadingEdge: getHorizontalFadingEdgeLength,
    private val scrollbarWidth: getVerticalScrollbarWidth,
    private val verticalFadingEdge: getVerticalFadingEdgeLength,
    private val cipherKeys: CipherKeySource,
    private val restoreState: onRestoreInstanceState
)
