package io.unico.sdk.capture

/**
 * Takes a CameraBioDependency, stores no property of it and declares no supertype.
 */
class CameraBioAdapter(dependency: CameraBioDependency)
