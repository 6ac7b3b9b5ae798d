package io.unico.sdk.capture

import android.content.Context

/** The capture service of the DI graph: built from the context, its dependency and two settings, or subclassed. */
open class CaptureService(
    context: Context?,
    dependency: CaptureDependency?,
    name: String,
    key: String
) {
    companion object
}
