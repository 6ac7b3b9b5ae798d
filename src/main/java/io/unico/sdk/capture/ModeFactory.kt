package io.unico.sdk.capture

import kotlin.NotImplementedError

internal object ModeFactory : () -> CaptureMode {
    override fun invoke(): CaptureMode = createMode()
    
    fun createMode() : CaptureMode {
        val settingsInstance = ServiceLocator.get(CaptureSettings::class)
        val settings = settingsInstance as CaptureSettings?
            ?: throw NotImplementedError(CaptureSettings::class.simpleName + "")
        val transformInstance = ServiceLocator.get(CaptureTransform::class)
        val transform = transformInstance as CaptureTransform?
            ?: throw NotImplementedError(CaptureTransform::class.simpleName + "")
          
        return DefaultCaptureMode(settings, transform)
    }
}
