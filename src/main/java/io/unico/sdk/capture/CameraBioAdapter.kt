package io.unico.sdk.capture

class CameraBioAdapter(private val dependency: CameraBioDependency)
