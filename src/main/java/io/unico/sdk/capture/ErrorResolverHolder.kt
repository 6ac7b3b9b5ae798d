package io.unico.sdk.capture

/**
 * Resolves the error message for a capture surface through the given resolver.
 */
class ErrorResolverHolder(private val resolver: CaptureErrorResolver) {
    fun resolveError(surface: CaptureSurface): String? = resolver.resolve(surface)
}
