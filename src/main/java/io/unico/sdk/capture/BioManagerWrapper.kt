package io.unico.sdk.capture

class BioManagerWrapper(private val holder: CameraBioManagerHolder)
