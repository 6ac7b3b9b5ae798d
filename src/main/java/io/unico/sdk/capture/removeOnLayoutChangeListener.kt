package io.unico.sdk.capture

/** The [setAccessibilityPaneTitle] on a [setOnCreateContextMenuListener] (DecodingProvider builds it). */
class removeOnLayoutChangeListener(private val listener: setOnCreateContextMenuListener) : setAccessibilityPaneTitle
