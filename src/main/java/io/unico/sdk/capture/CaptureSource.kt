package io.unico.sdk.capture

import android.content.Context

class CaptureSource(context: Context) {

    private val saveEnabled: CaptureSession by lazy {
        // Resolved from the modules registered in init
        val instance = ServiceLocator.resolve(CaptureSession::class)
            ?: throw NotImplementedError(CaptureSession::class.simpleName + "")
        instance as CaptureSession
    }

    init {

        ServiceLocator.loadModules(listOf(CaptureModule(context)))

    }


    suspend fun requestResult() = saveEnabled.fetchResult()

}
