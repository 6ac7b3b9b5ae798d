package io.unico.sdk.capture

class PopupErrorBridge(private val colors: PopupErrorColors) : PopupErrorContract
