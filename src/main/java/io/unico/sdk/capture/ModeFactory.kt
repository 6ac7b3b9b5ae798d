/*
 * Builds a DefaultCaptureMode from the CaptureSettings and CaptureTransform held by
 * ServiceLocator; invoking the object as a function does the same.
 */
package io.unico.sdk.capture

import kotlin.NotImplementedError

internal object ModeFactory : () -> SessionMode {
    override fun invoke(): SessionMode = createMode()
    
    fun createMode() : SessionMode {
        // Settings are looked up before the transform, so if both lookups return null, the
        // NotImplementedError names CaptureSettings.
        val settingsInstance = ServiceLocator.get(CaptureSettings::class)
        val settings = settingsInstance as CaptureSettings?
            ?: throw NotImplementedError(CaptureSettings::class.simpleName + "")
        val transformInstance = ServiceLocator.get(CaptureTransform::class)
        // A null transform throws NotImplementedError with its simple name, and no
        // DefaultCaptureMode is built.
        val transform = transformInstance as CaptureTransform?
            ?: throw NotImplementedError(CaptureTransform::class.simpleName + "")
          
        return DefaultCaptureMode(settings, transform)
    }
}
