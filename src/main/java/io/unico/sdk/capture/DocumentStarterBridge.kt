package io.unico.sdk.capture

class DocumentStarterBridge(private val starter: DefaultStarter) : DocumentStarterContract
