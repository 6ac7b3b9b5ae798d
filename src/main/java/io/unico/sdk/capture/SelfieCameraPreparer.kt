/*
 * Applies a SelfieCameraColors theme; showBranding is nullable, so implementers must handle null.
 */
package io.unico.sdk.capture

interface SelfieCameraPreparer {
    fun applyCustomization(camera: SelfieCameraColors, showBranding: Boolean?)
}
