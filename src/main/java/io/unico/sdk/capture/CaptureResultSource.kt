/*
 * Registers the capture module built from the Context with the service locator on construction.
 * The first requestResult resolves a CaptureResultFetcher, throwing NotImplementedError if none is
 * registered, and returns its result flag.
 */
package io.unico.sdk.capture

import android.content.Context

class CaptureResultSource(context: Context) {

    private val saveEnabled: CaptureResultFetcher by lazy {
        // Resolved from the modules registered in init
        val instance = ServiceLocator.resolve(CaptureResultFetcher::class)
            ?: throw NotImplementedError(CaptureResultFetcher::class.simpleName + "")
        instance as CaptureResultFetcher
    }

    init {

        ServiceLocator.loadModules(listOf(CaptureModule.createRegistration(context)))

    }


    suspend fun requestResult() = saveEnabled.fetchResult()

}
