/*
 * Wraps any Throwable and its CaptureDependencies into one CaptureError.
 */
package io.unico.sdk.capture

object CaptureErrors {
	@JvmStatic
	fun fromThrowable(
		error: Throwable,
		dependencies: CaptureDependencies
	): CaptureError {
		return CaptureError(
			error,
			dependencies
		)
	}
}
