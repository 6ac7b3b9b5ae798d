package io.unico.sdk.capture

/** The capture's context under the name its providers give it (CaptureContextProvider is registered for [CaptureContext]). */
typealias ContextComponent = CaptureContext
