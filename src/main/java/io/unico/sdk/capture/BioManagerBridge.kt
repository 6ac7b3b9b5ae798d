package io.unico.sdk.capture

class BioManagerBridge(private val holder: CameraBioManagerHolder) : BioManagerContract
