/*
 * Each invoke builds a new DocumentCameraOpener around a freshly created SelfieCameraListener.
 */
package com.privora.acessobio_android.onboarding

import io.unico.sdk.capture.DocumentCameraOpener
import io.unico.sdk.capture.SelfieCameraListener

internal object DocumentCameraOpenerFactory : Function0<DocumentCameraOpener> {
    override fun invoke(): DocumentCameraOpener = DocumentCameraOpener(SelfieCameraListener())
}
