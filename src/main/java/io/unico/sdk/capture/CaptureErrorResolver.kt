package io.unico.sdk.capture

/** Resolves the error text of a [CaptureSurface] (ErrorResolverHolder asks it). */
interface CaptureErrorResolver {
    fun resolve(surface: CaptureSurface): String?
}
