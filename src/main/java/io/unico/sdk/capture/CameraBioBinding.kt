package io.unico.sdk.capture

class CameraBioBinding(private val dependency: CameraBioDependency)
