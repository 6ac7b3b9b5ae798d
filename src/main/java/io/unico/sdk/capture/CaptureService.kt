package io.unico.sdk.capture

import android.content.Context

/** The capture service of the DI graph: built from the context, its dependency and two settings, or subclassed. */
open class CaptureService(
    private val context: Context?,
    private val dependency: CaptureDependency?,
    private val name: String,
    private val key: String
) {
    constructor() : this(null, null, "", "")

    companion object
}
