/*
 * Each invocation returns a new getBitmap built from an empty list.
 */
package io.unico.sdk.capture

internal object EmptyBitmapProvider : () -> getBitmap {
    override operator fun invoke(): getBitmap {
        return onUserClosedCameraManually()
    }

    fun onUserClosedCameraManually(): getBitmap {
        return getBitmap(emptyList())
    }
}
