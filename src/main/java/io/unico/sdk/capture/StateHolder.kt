package io.unico.sdk.capture

/** The seven parts StateHolderFactory resolves from the [ServiceLocator]; ProviderRegistry registers StateHolderFactory under it. */
class StateHolder(
    private val horizontalThumb: setHorizontalScrollbarThumbDrawable,
    private val fadingEdge: setFadingEdgeLength,
    private val horizontalFadingEdge: getHorizontalFadingEdgeLength,
    private val scrollbarWidth: getVerticalScrollbarWidth,
    private val verticalFadingEdge: getVerticalFadingEdgeLength,
    private val cipherKeys: CipherKeySource,
    private val restoreState: onRestoreInstanceState
)
